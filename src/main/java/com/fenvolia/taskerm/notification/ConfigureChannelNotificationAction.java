/*
 * Activity button that starts GenericActionActivityConfigureNotificationChannel for the given
 * string. The outer mask 12 nulls the title and defaults the icon.
 */
package com.fenvolia.taskerm.notification;

import android.content.Context;

import com.fenvolia.taskerm.genericaction.GenericActionActivityConfigureNotificationChannel;

public class ConfigureChannelNotificationAction extends ActivityNotificationAction {
    public ConfigureChannelNotificationAction(Context context, String str) {
        super(context, new GenericActionActivityConfigureNotificationChannel(str, null, null, 6, null), null, null, 12, null);
    }
}
