/*
 * Supplies fixed lists of permission names for features that need more than the manifest grants.
 */
package com.fenvolia.taskerm.util;

/**
 * Permissions that a feature needs beyond the manifest's, for the hints that the variables show.
 */
public final class PermissionUtil {
    private PermissionUtil() {
    }

    /**
     * From Android 10 on, reading the clipboard from the background needs these: reading the log
     * and drawing over other apps.
     */
    public static String[] getClipboardPermissions() {
        // A new array is made on each call, so a caller may change it without affecting other
        // callers.
        return new String[]{"android.permission.READ_LOGS", "android.permission.SYSTEM_ALERT_WINDOW"};
    }
}
