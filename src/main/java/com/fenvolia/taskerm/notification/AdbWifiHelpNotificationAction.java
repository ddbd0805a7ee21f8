/*
 * Settings-titled button that starts NotificationActionShowAdbWifiHelp, taken as a
 * GenericActionActivity and turned into its start intent.
 */
package com.fenvolia.taskerm.notification;

import android.content.Context;

import com.fenvolia.taskerm.genericaction.GenericActionActivity;

public final class AdbWifiHelpNotificationAction extends SettingsNotificationAction {
    public AdbWifiHelpNotificationAction(Context context) {
        super(context, (GenericActionActivity) new NotificationActionShowAdbWifiHelp());
    }
}
