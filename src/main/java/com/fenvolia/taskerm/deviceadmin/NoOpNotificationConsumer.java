/*
 * Callback that ignores the shown Notification; it is passed to RxUtils.subscribe when
 * CameraDisableAction shows its permission notification.
 */
package com.fenvolia.taskerm.deviceadmin;

import android.app.Notification;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

final class NoOpNotificationConsumer extends Lambda implements Function1 {
    public static final NoOpNotificationConsumer INSTANCE = new NoOpNotificationConsumer();

    NoOpNotificationConsumer() {
        super(1);
    }

    public final void consume(Notification it) {
        Intrinsics.checkNotNullParameter(it, "it");
    }

    @Override
    public Object invoke(Object p1) {
        // Returns Unit to fit Kotlin's Function1, and input that is not a Notification fails the
        // cast.
        consume((Notification) p1);
        return Unit.INSTANCE;
    }
}
