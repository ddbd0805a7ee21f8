/*
 * Settings-titled button that starts NotificationActionShowReadLogsHelp, taken as a
 * GenericActionActivity and turned into its start intent.
 */
package com.fenvolia.taskerm.notification;

import android.content.Context;

import com.fenvolia.taskerm.genericaction.GenericActionActivity;

public final class ReadLogsHelpNotificationAction extends SettingsNotificationAction {
    public ReadLogsHelpNotificationAction(Context context) {
        super(context, (GenericActionActivity) new NotificationActionShowReadLogsHelp());
    }
}
