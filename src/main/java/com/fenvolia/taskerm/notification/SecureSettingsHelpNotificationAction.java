/*
 * Settings notification action that shows the secure settings help.
 */
package com.fenvolia.taskerm.notification;

import android.content.Context;

public final class SecureSettingsHelpNotificationAction extends SettingsNotificationAction {
    public SecureSettingsHelpNotificationAction(Context context) {
        super(context, new NotificationActionShowSecureSettingsHelp());
    }
}
