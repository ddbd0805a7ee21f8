/*
 * Shared, stateless mapper from a scanned NFCTagTasker to its payload string, passed to the
 * background tag reader so the payload can be written into a text field.
 */
package com.fenvolia.taskerm.helper.edit;

import com.fenvolia.taskerm.nfc.NFCTagTasker;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NfcPayloadGetter extends Lambda implements Function1 {
    public static final NfcPayloadGetter instance = new NfcPayloadGetter();

    public final String readPayload(NFCTagTasker tasker) {
        return tasker.getPayload();
    }

    NfcPayloadGetter() {
        super(1);
    }

    @Override
    public Object invoke(Object tasker) {
        return this.readPayload((NFCTagTasker) tasker);
    }
}
