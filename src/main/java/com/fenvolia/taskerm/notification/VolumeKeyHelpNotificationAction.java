/*
 * Settings notification action that shows the volume key help.
 */
package com.fenvolia.taskerm.notification;

import android.content.Context;

public final class VolumeKeyHelpNotificationAction extends SettingsNotificationAction {
    public VolumeKeyHelpNotificationAction(Context context) {
        super(context, new NotificationActionShowVolumeKeyHelp());
    }
}
