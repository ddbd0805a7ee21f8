/*
 * Broadcast receiver that forwards new-outgoing-call broadcasts, together with their intent, to
 * MonitorService.handleOutgoingCall.
 */
package com.fenvolia.taskerm.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.MonitorService;

public final class ReceiverOutgoingCall extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");

        // A null intent and any other action are ignored without forwarding.
        if (intent == null)
            return;
        if (!Intrinsics.areEqual((Object) intent.getAction(), (Object) Intent.ACTION_NEW_OUTGOING_CALL))
            return;
        MonitorService.handleOutgoingCall(context, intent, -1);
    }
}
