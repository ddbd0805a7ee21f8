/*
 * Settings-titled button that opens the intent ManifestPermissions.getPermissionManagementIntent
 * builds from the given context.
 */
package com.fenvolia.taskerm.notification;

import android.content.Context;

import net.ixletro.android.taskerm.ManifestPermissions;

public final class PermissionManagementNotificationAction extends SettingsNotificationAction {
    public PermissionManagementNotificationAction(Context context) {
        super(context, ManifestPermissions.getPermissionManagementIntent(context));
    }
}
