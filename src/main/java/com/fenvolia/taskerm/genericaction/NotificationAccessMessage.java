package com.fenvolia.taskerm.genericaction;

import b.f.b.l;

/**
 * Lazily supplies the error text used when notification listener access is still off after the
 * settings screen.
 */
final class NotificationAccessMessage extends l implements b.f.a.a_2 {
    public static final NotificationAccessMessage INSTANCE = new NotificationAccessMessage();

    @Override
    public Object invoke() {
        return getMessage();
    }

    public final String getMessage() {
        return "need notification access";
    }

    NotificationAccessMessage() {
        super(0);
    }
}
