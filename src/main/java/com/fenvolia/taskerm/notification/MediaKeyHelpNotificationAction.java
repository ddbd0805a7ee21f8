/*
 * Settings-titled button that starts NotificationActionShowMediaKeyHelp, taken as a
 * GenericActionActivity and turned into its start intent.
 */
package com.fenvolia.taskerm.notification;

import android.content.Context;

import com.fenvolia.taskerm.genericaction.GenericActionActivity;

public final class MediaKeyHelpNotificationAction extends SettingsNotificationAction {
    public MediaKeyHelpNotificationAction(Context context) {
        super(context, (GenericActionActivity) new NotificationActionShowMediaKeyHelp());
    }
}
