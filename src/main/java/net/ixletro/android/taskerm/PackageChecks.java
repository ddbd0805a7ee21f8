/*
 * Maps privacy levels to their icons and toggle order, and tells whether this app may list other
 * packages.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Privacy levels of contexts and arguments, with their icons, and whether this app can see the
 * other installed packages.
 */
public class PackageChecks {

    public enum PrivacyLevel {
        Unset,
        Public,
        Private
    }

    public static int getPrivacyIcon(Context context, PrivacyLevel level) {
        // Only Private gets the secure icon; Unset and Public share the other one.
        return (level == PrivacyLevel.Private) ?
                R.drawable.hd_ab_device_access_secure :
                R.drawable.hd_ab_device_access_not_secure;
    }

    /** Public and Private take turns. */
    public static PrivacyLevel nextPrivacy(PrivacyLevel level) {
        // Unset, like Public, moves to Private.
        return (level == PrivacyLevel.Private) ? PrivacyLevel.Public : PrivacyLevel.Private;
    }

    /**
     * Before Android 11 every app sees all packages; from then on only with QUERY_ALL_PACKAGES
     * granted.
     */
    public static boolean isAvailable(PackageManager pm) {
        // 30 is Android 11's API level; the permission is checked for this app's own package.
        return (Build.VERSION.SDK_INT < 30) ||
                (pm.checkPermission("android.permission.QUERY_ALL_PACKAGES", PackageUtil.getOwnPackageName())
                        == PackageManager.PERMISSION_GRANTED);
    }
}
