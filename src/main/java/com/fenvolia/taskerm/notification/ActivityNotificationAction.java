/*
 * Wraps an intent in an activity PendingIntent so it can act as a notification button. Every path
 * ends in the six-argument constructor. That constructor hands the title and icon to
 * NotificationActionBase, then takes a fresh request code from nextAutoId. The masked constructors
 * first turn Kotlin default-argument bit masks into concrete values.
 */
package com.fenvolia.taskerm.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.taskerm.genericaction.GenericActionActivity;

public class ActivityNotificationAction extends NotificationActionBase {
    private final PendingIntent pendingIntent;

    // Fills in the defaults for the parameters flagged in the mask
    public ActivityNotificationAction(Context context, Intent intent, String str, SealedNotification notificationWithId, Bundle bundle, NotificationStub notificationActionHandler, int i, kotlin.jvm.internal.DefaultConstructorMarker gVar) {
        // Bit 4 nulls the title and bit 8 puts in a new NotificationWithId icon. Bits 16 and 32
        // null the extras and the handler. For example, mask 12 defaults only the title and the
        // icon.
        this(context, intent, (i & 4) != 0 ? (String) null : str, (i & 8) != 0 ? (SealedNotification) new NotificationWithId(context) : notificationWithId, (i & 16) != 0 ? (Bundle) null : bundle, (i & 32) != 0 ? (NotificationStub) null : notificationActionHandler);
    }

    public ActivityNotificationAction(Context context, Intent intent, String str, SealedNotification sealedNotification, Bundle bundle, NotificationStub notificationStub) {
        // Mask 48 sets bits 16 and 32, so the base stores null extras and a null handler. super
        // must run first because it creates the preference that nextAutoId reads.
        super(context, intent, str, sealedNotification, null, null, 48, null);
        // With flags 0, a new request code for each instance stops Android from matching and
        // reusing an earlier PendingIntent made for an equal intent.
        PendingIntent activity = PendingIntent.getActivity(context, nextAutoId(), intent, 0);
        this.pendingIntent = activity;
    }

    public ActivityNotificationAction(Context context, GenericActionActivity genericActionActivity, String str, SealedNotification sealedNotification) {
        this(context, genericActionActivity.getStartIntent(context), str, sealedNotification, null, null, 48, null);
    }

    public ActivityNotificationAction(Context context, GenericActionActivity genericActionActivity, String str, SealedNotification notificationWithId, int i, kotlin.jvm.internal.DefaultConstructorMarker gVar) {
        this(context, genericActionActivity, (i & 4) != 0 ? (String) null : str, (i & 8) != 0 ? (SealedNotification) new NotificationWithId(context) : notificationWithId);
    }

    // Kotlin callers give only the intent; the mask defaults the rest.
    public ActivityNotificationAction(Context context, Intent intent) {
        this(context, intent, null, null, null, null, 60, null);
    }

    @Override
    public PendingIntent getPendingIntent() {
        return this.pendingIntent;
    }
}
