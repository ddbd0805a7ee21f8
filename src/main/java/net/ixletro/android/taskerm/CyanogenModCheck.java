/*
 * Returns true when the SDK level in cyanogenmod.os.Build is at least 2.
 */
package net.ixletro.android.taskerm;

import cyanogenmod.os.Build;

public class CyanogenModCheck {
    public static boolean isCyanogenMod() {
        return (Build.CM_VERSION.SDK_INT >= 2);
    }
}
