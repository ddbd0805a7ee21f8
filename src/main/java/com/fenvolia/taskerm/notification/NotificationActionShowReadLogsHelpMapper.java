/*
 * Provides a shared, stateless RxJava mapper that converts any DialogMessage from the read logs
 * dialog into a new SuccessResult, ignoring what the message contains.
 */
package com.fenvolia.taskerm.notification;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.util.SuccessResult;

final class NotificationActionShowReadLogsHelpMapper<T, R> implements io.reactivex.functions.Function<T, R> {
    public static final NotificationActionShowReadLogsHelpMapper INSTANCE = new NotificationActionShowReadLogsHelpMapper<>();

    NotificationActionShowReadLogsHelpMapper() {
    }

    @Override
    public Object apply(Object o) {
        // A value of any other type fails with ClassCastException, and a null value fails the
        // check in mapToResult.
        return mapToResult((DialogMessage) o);
    }

    public final SuccessResult mapToResult(DialogMessage it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return new SuccessResult();
    }
}
