/*
 * Holds a single compile-time constant, the app's custom permission name for JPush message
 * delivery.
 */
package com.qihoo.billkeeper;

public final class Manifest {

    public static final class permission {

        public static final String JPUSH_MESSAGE =
                "com.qihoo.billkeeper.permission.JPUSH_MESSAGE";
    }
}
