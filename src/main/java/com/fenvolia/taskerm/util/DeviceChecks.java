/*
 * Answers, on each call, whether the platform limits the app's background work; nothing is stored
 * between calls.
 */
package com.fenvolia.taskerm.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

/**
 * Checks of what the device lets the app do in the background.
 */
public final class DeviceChecks {
    private DeviceChecks() {
    }

    /**
     * True when the user has restricted the app's background activity (Android 9 and later);
     * older versions have no such restriction.
     */
    public static boolean isRestricted(Context context) {
        // isBackgroundRestricted exists only from API 28, so the version test has to come before
        // the call.
        if (Build.VERSION.SDK_INT < 28) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // With no ActivityManager available, the answer is false.
        return activityManager != null && activityManager.isBackgroundRestricted();
    }
}
