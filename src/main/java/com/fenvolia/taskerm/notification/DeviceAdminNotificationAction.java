/*
 * Settings-titled button that starts GenericActionActivityRequestDeviceAdmin, which
 * SettingsNotificationAction turns into its start intent.
 */
package com.fenvolia.taskerm.notification;

import android.content.Context;

import com.fenvolia.taskerm.genericaction.GenericActionActivity;
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestDeviceAdmin;

public final class DeviceAdminNotificationAction extends SettingsNotificationAction {
    public DeviceAdminNotificationAction(Context context) {
        super(context, (GenericActionActivity) new GenericActionActivityRequestDeviceAdmin());
    }
}
