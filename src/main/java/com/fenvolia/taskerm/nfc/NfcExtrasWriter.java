/*
 * Adds the scanned tag's id string and payload to an intent as the extras nfctvalue and
 * nfctpayload. handleIntent passes it to FeatureFlags.sendEvent, so the event broadcast carries
 * both values. It holds only the tag given at construction.
 */
package com.fenvolia.taskerm.nfc;

import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class NfcExtrasWriter extends Lambda implements Function1 {
    final NFCTagTasker tasker;

    @Override
    public Object invoke(Object intent) {
        this.writeExtras((Intent) intent);
        return Unit.INSTANCE;
    }

    public final void writeExtras(Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "receiver$0");
        intent.putExtra("nfctvalue", this.tasker.getIdString());
        intent.putExtra("nfctpayload", this.tasker.getPayload());
    }

    NfcExtrasWriter(NFCTagTasker tasker) {
        super(1);
        this.tasker = tasker;
    }
}
