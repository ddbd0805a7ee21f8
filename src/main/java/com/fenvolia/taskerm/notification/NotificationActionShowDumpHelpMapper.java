package com.fenvolia.taskerm.notification;

import b.f.b.k;

import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.util.SuccessResult;

final class NotificationActionShowDumpHelpMapper<T, R> implements a.a.d.f<T, R> {
    public static final NotificationActionShowDumpHelpMapper INSTANCE = new NotificationActionShowDumpHelpMapper<>();

    NotificationActionShowDumpHelpMapper() {
    }

    @Override
    public Object apply(Object o) {
        return mapToResult((DialogMessage) o);
    }

    /**
     * Ignores which button was pressed and always returns success.
     */
    public final SuccessResult mapToResult(DialogMessage it) {
        k.b(it, "it");
        return new SuccessResult();
    }
}
