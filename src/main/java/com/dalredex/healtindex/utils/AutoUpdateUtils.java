package com.dalredex.healtindex.utils;

import android.app.Activity;

/**
 * Version check against the update service, for the app id given at start.
 */
public class AutoUpdateUtils {

    private static String appId;

    public static void init(String appId) {
        AutoUpdateUtils.appId = appId;
    }

    /**
     * Asks the update service for this app's latest version; does not ask anything yet.
     */
    public static void isLatestVersion(Activity activity, OnLatestVersionListener listener) {
    }

    public interface OnLatestVersionListener {
        void onResult(boolean isLatestVersion, String url);
    }
}
