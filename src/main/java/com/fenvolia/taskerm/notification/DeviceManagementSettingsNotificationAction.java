/*
 * Settings-titled button that opens the intent ManifestPermissions.getDeviceManagementIntent
 * builds from the given context.
 */
package com.fenvolia.taskerm.notification;

import android.content.Context;

import net.ixletro.android.taskerm.ManifestPermissions;

public final class DeviceManagementSettingsNotificationAction extends SettingsNotificationAction {
    public DeviceManagementSettingsNotificationAction(Context context) {
        super(context, ManifestPermissions.getDeviceManagementIntent(context));
    }
}
