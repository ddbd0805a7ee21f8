/*
 * Settings-titled button that opens the intent returned by
 * NotificationListenerInterface.getSettingsIntent() as an activity.
 */
package com.fenvolia.taskerm.notification;

import android.content.Context;

import net.ixletro.android.taskerm.NotificationListenerInterface;

public final class NotificationListenerSettingsNotificationAction extends SettingsNotificationAction {
    public NotificationListenerSettingsNotificationAction(Context context) {
        super(context, NotificationListenerInterface.getSettingsIntent());
    }
}
