package com.qihoo.tjhybrid_android.base.mvp;

/**
 * All views should implement this interface.
 */

public interface TJView {
}
