/*
 * Error hook on the throttled phone-state stream that hands any Throwable to
 * ThrowableUtils.reportError with this context and the tag "phoneStatePublisher".
 */
package com.fenvolia.taskerm.call;

import io.reactivex.functions.Consumer;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.util.ThrowableUtils;

final class PhoneStateErrorLogger<T> implements Consumer<Throwable> {
    final Context context;

    PhoneStateErrorLogger(Context context) {
        this.context = context;
    }

    @Override
    public void accept(Throwable th) {
        logError(th);
    }

    public final void logError(Throwable it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // It only reports; doOnError still passes the error on to subscribers.
        ThrowableUtils.reportError(it, this.context, "phoneStatePublisher");
    }
}
