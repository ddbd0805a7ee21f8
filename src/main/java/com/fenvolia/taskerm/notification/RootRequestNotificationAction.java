/*
 * Settings notification action whose target is a generic action that requests root.
 */
package com.fenvolia.taskerm.notification;

import android.content.Context;

import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestRoot;

public final class RootRequestNotificationAction extends SettingsNotificationAction {
    public RootRequestNotificationAction(Context context) {
        super(context, new GenericActionActivityRequestRoot());
    }
}
