/*
 * Shared, stateless mapper from a scanned NFCTagTasker to its id string, passed to the background
 * tag reader so the id can be written into a text field.
 */
package com.fenvolia.taskerm.helper.edit;

import com.fenvolia.taskerm.nfc.NFCTagTasker;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NfcIdGetter extends Lambda implements Function1 {
    public static final NfcIdGetter instance = new NfcIdGetter();

    public final String readId(NFCTagTasker tasker) {
        return tasker.getIdString();
    }

    NfcIdGetter() {
        super(1);
    }

    @Override
    public Object invoke(Object tasker) {
        return this.readId((NFCTagTasker) tasker);
    }
}
