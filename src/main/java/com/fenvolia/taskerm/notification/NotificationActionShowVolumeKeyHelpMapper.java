package com.fenvolia.taskerm.notification;

import b.f.b.k;

import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.util.SuccessResult;

final class NotificationActionShowVolumeKeyHelpMapper<T, R> implements a.a.d.f<T, R> {
    public static final NotificationActionShowVolumeKeyHelpMapper INSTANCE = new NotificationActionShowVolumeKeyHelpMapper<>();

    NotificationActionShowVolumeKeyHelpMapper() {
    }

    @Override
    public Object apply(Object o) {
        return mapToResult((DialogMessage) o);
    }

    /**
     * Ignores the dialog's message and always returns a new success result.
     */
    public final SuccessResult mapToResult(DialogMessage it) {
        k.b(it, "it");
        return new SuccessResult();
    }
}
