/*
 * Provides a shared, stateless RxJava mapper that turns whatever DialogMessage the volume
 * long-press dialog emits into a fresh SuccessResult, ignoring the message itself.
 */
package com.fenvolia.taskerm.notification;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.util.SuccessResult;

final class NotificationActionShowVolumeKeyHelpMapper<T, R> implements io.reactivex.functions.Function<T, R> {
    public static final NotificationActionShowVolumeKeyHelpMapper INSTANCE = new NotificationActionShowVolumeKeyHelpMapper<>();

    NotificationActionShowVolumeKeyHelpMapper() {
    }

    @Override
    public Object apply(Object o) {
        // Input of another type fails with ClassCastException, and a null input fails the check in
        // mapToResult.
        return mapToResult((DialogMessage) o);
    }

    public final SuccessResult mapToResult(DialogMessage it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return new SuccessResult();
    }
}
