/*
 * Wraps a read of an Ndef tag's current NDEF message as a one-argument function object.
 * NfcTagHelper passes the shared INSTANCE to withConnection, so the tag is already connected when
 * invoke runs.
 */
package com.fenvolia.taskerm.nfc;

import android.nfc.NdefMessage;
import android.nfc.tech.Ndef;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class NdefMessageReader extends Lambda implements kotlin.jvm.functions.Function1 {
    public static final NdefMessageReader INSTANCE = new NdefMessageReader();

    NdefMessageReader() {
        super(1);
    }

    public final NdefMessage invoke(Ndef receiver) {
        try {
            Intrinsics.checkNotNullParameter(receiver, "receiver$0");
            // Any failure from the read, such as an IOException, leaves through rethrow unchanged
            // instead of being wrapped.
            return receiver.getNdefMessage();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public Object invoke(Object o) {
        // Casts the argument to Ndef, so any other type fails with ClassCastException.
        return invoke((Ndef) o);
    }

    /**
     * Throws the given throwable as it is, checked or not. The RuntimeException return type only
     * lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
