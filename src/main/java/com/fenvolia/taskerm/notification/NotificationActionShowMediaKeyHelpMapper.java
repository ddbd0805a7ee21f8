/*
 * Provides a stateless RxJava mapper, used through INSTANCE, that turns whatever DialogMessage the
 * media key dialog emits into a new SuccessResult without reading it.
 */
package com.fenvolia.taskerm.notification;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.util.SuccessResult;

final class NotificationActionShowMediaKeyHelpMapper<T, R> implements io.reactivex.functions.Function<T, R> {
    public static final NotificationActionShowMediaKeyHelpMapper INSTANCE = new NotificationActionShowMediaKeyHelpMapper<>();

    NotificationActionShowMediaKeyHelpMapper() {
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
