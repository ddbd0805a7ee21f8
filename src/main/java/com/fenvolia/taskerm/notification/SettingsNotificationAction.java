/*
 * Activity button always labelled with the settings string, because both constructors pass through
 * the first one.
 */
package com.fenvolia.taskerm.notification;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.taskerm.genericaction.GenericActionActivity;
import com.fenvolia.taskerm.util.TaskerExtensions;

import net.ixletro.android.taskerm.R;

public class SettingsNotificationAction extends ActivityNotificationAction {
    public SettingsNotificationAction(Context context, Intent intent) {
        // Mask 56 keeps this title but defaults the icon to a NotificationWithId and nulls the
        // extras and the handler.
        super(context, intent, TaskerExtensions.getFormattedString(R.string.word_settings, context, new Object[0]), null, null, null, 56, null);
    }

    public SettingsNotificationAction(Context context, GenericActionActivity genericActionActivity) {
        this(context, genericActionActivity.getStartIntent(context));
    }
}
