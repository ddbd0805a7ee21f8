/*
 * Offers two static context helpers: one reports whether per-channel notifications apply, and one
 * fetches the system notification manager.
 */
package com.fenvolia.taskerm.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.fenvolia.taskerm.util.AndroidVersions;
import com.fenvolia.taskerm.util.ContextPermissions;

public final class NotificationsKt {
    public static final boolean isChannelNotificationsEnabled(Context context) {
        // Both checks must pass; the second is not consulted when the first is false.
        return AndroidVersions.isOreoOrLater() && ContextPermissions.isOreoOrLater(context);
    }

    public static final NotificationManager getNotificationManager(Context context) {
        // The platform may return null for the service, which is why callers in TaskerNotification
        // test the result before use.
        return (NotificationManager) context.getSystemService("notification");
    }
}
