/*
 * Provides a shared, stateless RxJava mapper that replaces the DialogMessage emitted by the dump
 * permission dialog with a new SuccessResult and ignores the message's content.
 */
package com.fenvolia.taskerm.notification;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.util.SuccessResult;

final class NotificationActionShowDumpHelpMapper<T, R> implements io.reactivex.functions.Function<T, R> {
    public static final NotificationActionShowDumpHelpMapper INSTANCE = new NotificationActionShowDumpHelpMapper<>();

    NotificationActionShowDumpHelpMapper() {
    }

    @Override
    public Object apply(Object o) {
        // Input of any other type fails with ClassCastException, and a null input fails the check
        // in mapToResult.
        return mapToResult((DialogMessage) o);
    }

    public final SuccessResult mapToResult(DialogMessage it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return new SuccessResult();
    }
}
