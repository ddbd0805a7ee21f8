/*
 * Builds a notification button, titled with the settings string, that opens the intent from
 * MyAccessibilityService.createAccessibilitySettingsIntent() as an activity.
 */
package com.fenvolia.taskerm.notification;

import android.content.Context;

import net.ixletro.android.taskerm.MyAccessibilityService;

public final class AccessibilitySettingsNotificationAction extends SettingsNotificationAction {
    public AccessibilitySettingsNotificationAction(Context context) {
        super(context, MyAccessibilityService.createAccessibilitySettingsIntent());
    }
}
