/*
 * Provides a stateless RxJava mapper, shared through INSTANCE, that replaces whatever
 * DialogMessage the secure settings grant dialog emits with a new SuccessResult, without reading
 * the message.
 */
package com.fenvolia.taskerm.notification;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.util.SuccessResult;

final class NotificationActionShowSecureSettingsHelpMapper<T, R> implements io.reactivex.functions.Function<T, R> {
    public static final NotificationActionShowSecureSettingsHelpMapper INSTANCE = new NotificationActionShowSecureSettingsHelpMapper<>();

    NotificationActionShowSecureSettingsHelpMapper() {
    }

    @Override
    public Object apply(Object o) {
        // An input that is not a DialogMessage fails here with ClassCastException.
        return mapToResult((DialogMessage) o);
    }

    public final SuccessResult mapToResult(DialogMessage it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return new SuccessResult();
    }
}
