/*
 * Provides a stateless RxJava mapper, shared through INSTANCE, that turns any non-null
 * DialogMessage from the device owner dialog into a new SuccessResult and ignores the message's
 * content.
 */
package com.fenvolia.taskerm.notification;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.util.SuccessResult;

final class GenericActionShowDeviceOwnerHelpMapper<T, R> implements io.reactivex.functions.Function<T, R> {
    public static final GenericActionShowDeviceOwnerHelpMapper INSTANCE = new GenericActionShowDeviceOwnerHelpMapper<>();

    GenericActionShowDeviceOwnerHelpMapper() {
    }

    @Override
    public Object apply(Object o) {
        // A value that is not a DialogMessage fails here with ClassCastException.
        return mapToResult((DialogMessage) o);
    }

    public final SuccessResult mapToResult(DialogMessage it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return new SuccessResult();
    }
}
