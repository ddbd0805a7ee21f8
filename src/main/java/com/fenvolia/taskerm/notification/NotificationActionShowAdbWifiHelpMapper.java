/*
 * Provides a shared, stateless RxJava mapper that converts whatever DialogMessage the ADB over
 * Wi-Fi dialog emits into a fresh SuccessResult, without looking at the message.
 */
package com.fenvolia.taskerm.notification;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.util.SuccessResult;

final class NotificationActionShowAdbWifiHelpMapper<T, R> implements io.reactivex.functions.Function<T, R> {
    public static final NotificationActionShowAdbWifiHelpMapper INSTANCE = new NotificationActionShowAdbWifiHelpMapper<>();

    NotificationActionShowAdbWifiHelpMapper() {
    }

    @Override
    public Object apply(Object o) {
        // A non-DialogMessage input fails here with ClassCastException, and a null one fails the
        // check in mapToResult.
        return mapToResult((DialogMessage) o);
    }

    public final SuccessResult mapToResult(DialogMessage it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return new SuccessResult();
    }
}
