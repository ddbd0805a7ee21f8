package com.fenvolia.taskerm.notification;

import b.f.b.k;

import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.util.SuccessResult;

final class NotificationActionShowMediaKeyHelpMapper<T, R> implements a.a.d.f<T, R> {
    public static final NotificationActionShowMediaKeyHelpMapper INSTANCE = new NotificationActionShowMediaKeyHelpMapper<>();

    NotificationActionShowMediaKeyHelpMapper() {
    }

    @Override
    public Object apply(Object o) {
        return mapToResult((DialogMessage) o);
    }

    /**
     * Always succeeds, whatever the dialog returned.
     */
    public final SuccessResult mapToResult(DialogMessage it) {
        k.b(it, "it");
        return new SuccessResult();
    }
}
