package com.fenlalix.benegearble.utils;

import android.util.Log;

/**
 * SDK log; prints only while isPrint is set (BleManager.enableLog, BeneGearBle.setDebug).
 */
public class BleLog {

    private static final String TAG = "BeneGearBle";
    public static boolean isPrint = true;

    public static void d(String msg) {
        if (isPrint && msg != null) Log.d(TAG, msg);
    }
}
