/*
 * Sends notification intents either at once or through a per-package throttle. sendThrottled looks
 * up the package's throttle time in a map taken from the context; if the package has one, the
 * intent is pushed into a publisher for that time, whose callback broadcasts it later, and
 * otherwise it is broadcast right away. Both paths end in the same ordered broadcast. Dispose and
 * isDisposed forward to an optional delegate, and with no delegate they do nothing and report
 * false.
 */
package com.fenvolia.taskerm.notification;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.taskerm.function.ThrottledNotifications;
import com.fenvolia.taskerm.function.ThrottledNotificationsKt;

import io.reactivex.disposables.Disposable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import net.ixletro.android.taskerm.Logger;

public final class ThrottledNotificationSender implements Disposable {
    private final Context context;
    private Disposable delegate;

    public ThrottledNotificationSender(Context context) {
        super();
        this.context = context;
    }

    @Override
    public boolean isDisposed() {
        // With no delegate, this always reports false.
        Disposable current = this.delegate;
        boolean disposed;
        if (current != null) {
            disposed = current.isDisposed();
        } else {
            disposed = false;
        }

        return disposed;
    }

    @Override
    public void dispose() {
        Disposable current = this.delegate;
        if (current != null) {
            current.dispose();
        }

    }

    // Packages with a throttle time go through a throttling publisher, the rest are broadcast directly.
    public final void sendThrottled(String packageName, Intent intent) {
        // An intent with no package name is dropped without being sent.
        if (packageName == null) {
            return;
        }
        // Packages missing from the map get null here and take the direct broadcast path.
        Integer throttleTime = (Integer) ThrottledNotificationsKt.getThrottledNotifications(this.context).get(packageName);
        if (throttleTime != null) {
            // A new SendFunction is passed on every call, and the publisher for this throttle time
            // receives the intent.
            ThrottledNotifications.Companion.getPublisher(throttleTime, (Function1) (new ThrottledNotificationSender.SendFunction())).onNext(intent);
            Logger.info("NOAH", "Throttling notification from " + packageName + " for " + throttleTime);
        } else {
            this.broadcast(intent);
        }
    }

    private final void broadcast(Intent intent) {
        // A null permission means receivers need no permission to get the broadcast.
        this.context.sendOrderedBroadcast(intent, (String) null);
    }

    /**
     * Adapts broadcast to the Function1 shape the publisher expects: invoke casts its argument to
     * Intent, broadcasts it and returns Unit.
     */
    private final class SendFunction extends Lambda implements Function1 {
        SendFunction() {
            super(1);
        }

        public final void accept(Intent receiver) {
            ThrottledNotificationSender.this.broadcast(receiver);
        }

        @Override
        public Object invoke(Object intent) {
            this.accept((Intent) intent);
            return Unit.INSTANCE;
        }
    }
}
