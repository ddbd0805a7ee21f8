/*
 * Bridges status bar notifications to this package's types: it wraps a StatusBarNotification
 * together with a context in a MediaNotification, and turns a package name, a dismissible flag and
 * a title into a NotificationInfo that it shows at once.
 */
package com.fenvolia.taskerm.notification;

import android.content.Context;
import android.service.notification.StatusBarNotification;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class StatusBarNotificationsKt {
    public static final MediaNotification toWrapper(StatusBarNotification statusBarNotification, Context context) {
        return new MediaNotification(context, statusBarNotification);
    }

    /**
     * Flags 32760 sets every bit from 8 through 16384, so text and all later fields become null,
     * while the title bit 4 is left clear and the title is kept.
     */
    public static final void showNotification(String packageName, boolean isDismissible, String title) {
        // Does nothing while neither the music title variable nor the track event is in use.
        if (!com.fenvolia.taskerm.helper.FeatureFlags.Companion.isEventMonitorNeeded()) return;
        (new NotificationInfo(packageName, isDismissible, title, (String) null, (String) null, (String) null, (Long) null, (String) null, (String) null, (Integer) null, (Integer) null, (Integer) null, (String[]) null, (String[]) null, (Long) null, 32760, (DefaultConstructorMarker) null)).show();
    }
}
