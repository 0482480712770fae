/*
 * Adds no members; it gives the app its own type for the common web interface contract.
 */
package com.qihoo.billkeeper.model;

import com.qihoo.tjhybrid_android.webview.base.common.CommonWebInterface;

public interface BillKeeperWebInterface extends CommonWebInterface {
}
