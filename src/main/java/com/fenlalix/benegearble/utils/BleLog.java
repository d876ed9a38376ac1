package com.fenlalix.benegearble.utils;

import android.util.Log;

/**
 * SDK log; prints only while isPrint is set (BleManager.enableLog, BeneGearBle.setDebug).
 */
public class BleLog {

    public static String defaultTag = "BeneGearBle";
    public static boolean isPrint = true;

    public static void d(String msg) {
        if (isPrint && msg != null) Log.d(defaultTag, msg);
    }

    public static void i(String msg) {
        if (isPrint && msg != null) Log.i(defaultTag, msg);
    }

    public static void w(String msg) {
        if (isPrint && msg != null) Log.w(defaultTag, msg);
    }

    public static void e(String msg) {
        if (isPrint && msg != null) Log.e(defaultTag, msg);
    }
}
