package com.fenvolia.taskerm.notification;

import b.f.b.k;

import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.util.SuccessResult;

final class NotificationActionShowSecureSettingsHelpMapper<T, R> implements a.a.d.f<T, R> {
    public static final NotificationActionShowSecureSettingsHelpMapper INSTANCE = new NotificationActionShowSecureSettingsHelpMapper<>();

    NotificationActionShowSecureSettingsHelpMapper() {
    }

    @Override
    public Object apply(Object o) {
        return mapToResult((DialogMessage) o);
    }

    /**
     * Returns success no matter which button closed the dialog.
     */
    public final SuccessResult mapToResult(DialogMessage it) {
        k.b(it, "it");
        return new SuccessResult();
    }
}
