/*
 * App-wide constants: a package name and a strict-mode switch set to off.
 */
package com.qihoo360.mobilesafe.env;

public class AppEnv {

    public static final String PACKAGENAME = "com.qihoo.billkeeper";

    public static final boolean STRICTMODE_ENABLED = false;
}
