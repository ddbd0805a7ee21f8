/*
 * Built like ActivityNotificationAction, but the intent is wrapped with PendingIntent.getService,
 * so the button starts a service rather than an activity. Constructors that take a
 * GenericActionService turn it into its start intent first. The masked constructors map Kotlin
 * default bits to concrete values.
 */
package com.fenvolia.taskerm.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.taskerm.genericaction.GenericActionService;

public class ServiceNotificationAction extends NotificationActionBase {
    private final PendingIntent pendingIntent;

    // Fills in the defaults for the parameters flagged in the mask
    public ServiceNotificationAction(Context context, Intent intent, String str, SealedNotification sealedNotification, Bundle bundle, NotificationStub notificationStub, int i, kotlin.jvm.internal.DefaultConstructorMarker gVar) {
        // Bit 4 nulls the title and bit 8 defaults the icon to a NotificationWithId. Bits 16 and
        // 32 null the extras and the handler.
        this(context, intent, (i & 4) != 0 ? (String) null : str, (i & 8) != 0 ? (SealedNotification) new NotificationWithId(context) : sealedNotification, (i & 16) != 0 ? (Bundle) null : bundle, (i & 32) != 0 ? (NotificationStub) null : notificationStub);
    }

    public ServiceNotificationAction(Context context, Intent intent, String str, SealedNotification sealedNotification, Bundle bundle, NotificationStub notificationStub) {
        // Mask 48 forces null extras and a null handler in the base.
        super(context, intent, str, sealedNotification, null, null, 48, null);
        // A new request code for each instance keeps PendingIntents for equal intents apart when
        // the flags are 0.
        PendingIntent service = PendingIntent.getService(context, nextAutoId(), intent, 0);
        this.pendingIntent = service;
    }

    public ServiceNotificationAction(Context context, GenericActionService genericActionService, String str, SealedNotification sealedNotification) {
        // Mask 48 keeps the given title and icon.
        this(context, genericActionService.getStartIntent(context), str, sealedNotification, null, null, 48, null);
    }

    public ServiceNotificationAction(Context context, GenericActionService genericActionService, String str, SealedNotification sealedNotification, int i, kotlin.jvm.internal.DefaultConstructorMarker gVar) {
        this(context, genericActionService, (i & 4) != 0 ? (String) null : str, (i & 8) != 0 ? (SealedNotification) new NotificationWithId(context) : sealedNotification);
    }

    @Override
    public PendingIntent getPendingIntent() {
        return this.pendingIntent;
    }
}
