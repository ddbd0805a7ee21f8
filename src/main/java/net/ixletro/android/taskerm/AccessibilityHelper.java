/*
 * Reports whether the accessibility service instance is bound at this moment, by delegating to
 * MyAccessibilityService.isConnected.
 */
package net.ixletro.android.taskerm;

/**
 * The second way to accessibility events, beside MyAccessibilityService being available: the
 * service is bound right now, so window, notification and click events reach the app.
 */
public class AccessibilityHelper {

    public static boolean isActive() {
        // isConnected reads only the bound instance; it needs no context
        return MyAccessibilityService.isConnected(null);
    }
}
