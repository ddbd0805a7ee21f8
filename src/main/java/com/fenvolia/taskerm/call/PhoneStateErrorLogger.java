package com.fenvolia.taskerm.call;

import a.a.d.e_2;

import android.content.Context;

import b.f.b.k;

import com.fenvolia.taskerm.util.ThrowableUtils;

/**
 * Reports any error from the phone-state stream under the "phoneStatePublisher" tag.
 */
final class PhoneStateErrorLogger<T> implements e_2<Throwable> {
    final Context $context;

    PhoneStateErrorLogger(Context context) {
        this.$context = context;
    }

    @Override
    public void accept(Throwable th) {
        logError(th);
    }

    public final void logError(Throwable it) {
        k.b(it, "it");
        ThrowableUtils.reportError(it, this.$context, "phoneStatePublisher");
    }
}
