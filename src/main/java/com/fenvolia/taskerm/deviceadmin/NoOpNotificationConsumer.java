package com.fenvolia.taskerm.deviceadmin;

import android.app.Notification;

import b.f.a.b_2;
import b.f.b.k;
import b.f.b.l;
import b.o;

/**
 * One-argument callback that receives the shown notification and does nothing with it.
 */
final class NoOpNotificationConsumer extends l implements b_2 {
    public static final NoOpNotificationConsumer INSTANCE = new NoOpNotificationConsumer();

    NoOpNotificationConsumer() {
        super(1);
    }

    public final void consume(Notification it) {
        k.b(it, "it");
    }

    /**
     * Returns the Unit value, as a function returning nothing must.
     */
    @Override
    public Object invoke(Object p1) {
        consume((Notification) p1);
        return o.a;
    }
}
