/*
 * Settings-titled button that starts NotificationActionShowDumpHelp, taken as a
 * GenericActionActivity and turned into its start intent.
 */
package com.fenvolia.taskerm.notification;

import android.content.Context;

import com.fenvolia.taskerm.genericaction.GenericActionActivity;

public final class DumpHelpNotificationAction extends SettingsNotificationAction {
    public DumpHelpNotificationAction(Context context) {
        super(context, (GenericActionActivity) new NotificationActionShowDumpHelp());
    }
}
