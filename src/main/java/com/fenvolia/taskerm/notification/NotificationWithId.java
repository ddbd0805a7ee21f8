/*
 * SealedNotification variant carrying an int id, which can be given directly or taken from the
 * default status bar icon.
 */
package com.fenvolia.taskerm.notification;

import android.content.Context;

import com.fenvolia.taskerm.util.ContextUtils;

public final class NotificationWithId extends SealedNotification {
    private final int id;

    public final int getId() {
        return this.id;
    }

    public NotificationWithId(int id) {
        super(null);
        this.id = id;
    }

    /**
     * Takes its id from ContextUtils.getDefaultStatusBarIcon for the given context.
     */
    public NotificationWithId(Context context) {
        this(ContextUtils.getDefaultStatusBarIcon(context));
    }
}
