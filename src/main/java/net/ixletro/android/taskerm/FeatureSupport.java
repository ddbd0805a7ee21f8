/*
 * Maps each AccessibilityService global action to the lowest SDK level at which it is available,
 * and answers whether that action can run on a given level.
 */
package net.ixletro.android.taskerm;

import android.accessibilityservice.AccessibilityService;

/**
 * The Android version from which the accessibility service can perform each global action.
 */
public class FeatureSupport {
    /**
     * Actions that share a threshold fall through to one return. Any action not listed yields
     * false at every level. For example, the screenshot action gives false on level 27 and true on
     * 28.
     */
    public static boolean isSupported(int globalAction, int sdk) {
        switch (globalAction) {
            case AccessibilityService.GLOBAL_ACTION_BACK:
            case AccessibilityService.GLOBAL_ACTION_HOME:
            case AccessibilityService.GLOBAL_ACTION_RECENTS:
            case AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS:
                return sdk >= 16;
            case AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS:
                return sdk >= 17;
            case AccessibilityService.GLOBAL_ACTION_POWER_DIALOG:
                return sdk >= 21;
            case AccessibilityService.GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN:
                return sdk >= 24;
            case AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN:
            case AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT:
                return sdk >= 28;
            default:
                return false;
        }
    }
}
