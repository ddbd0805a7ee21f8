/*
 * Settings notification action that opens the intent ManifestPermissions builds for notification
 * management.
 */
package com.fenvolia.taskerm.notification;

import android.content.Context;

import net.ixletro.android.taskerm.ManifestPermissions;

public final class NotificationManagementNotificationAction extends SettingsNotificationAction {
    public NotificationManagementNotificationAction(Context context) {
        super(context, ManifestPermissions.getManagementIntent(context));
    }
}
