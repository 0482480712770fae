/*
 * Event contracts for a permission request: success lists requested permissions, failure lists
 * denied ones.
 */
package com.qihoo.tjhybrid_android.eventbus;

import java.util.List;

public interface PermissionRequestResultEvent {

    interface SuccessEvent {

        List<String> getRequestPermissions();
    }

    interface FailedEvent {

        List<String> getDeniedPermissions();
    }
}
