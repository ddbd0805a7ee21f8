/*
 * Settings-titled button that opens the intent returned by
 * NotificationListenerInterface.getSettingsIntentDoNotDisturb() as an activity.
 */
package com.fenvolia.taskerm.notification;

import android.content.Context;

import net.ixletro.android.taskerm.NotificationListenerInterface;

public final class DoNotDisturbSettingsNotificationAction extends SettingsNotificationAction {
    public DoNotDisturbSettingsNotificationAction(Context context) {
        super(context, NotificationListenerInterface.getSettingsIntentDoNotDisturb());
    }
}
