/*
 * Error consumer for writeTag. Whatever the error, it clears the tag stored in NfcTagHelper, so
 * later writes fail until a new tag is scanned. It keeps no state, so one shared INSTANCE serves
 * every call.
 */
package com.fenvolia.taskerm.nfc;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class NfcClearHandler<T> implements Consumer {
    public static final NfcClearHandler INSTANCE = new NfcClearHandler();

    @Override
    public void accept(Object throwable) {
        this.clearScannedTag((Throwable) throwable);
    }

    public final void clearScannedTag(Throwable it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        NfcTagHelper.setListener((NfcTagData) null);
    }
}
