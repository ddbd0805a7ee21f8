/*
 * Pairs a BroadcastReceiver with a short tag. StaticReceivers builds these so that a failed
 * unregistration can be logged under the receiver's tag; both values must be non-null.
 */
package com.fenvolia.taskerm.util;

import android.content.BroadcastReceiver;

import kotlin.jvm.internal.Intrinsics;

final class NamedReceiver {
    private final String tag;
    private final BroadcastReceiver receiver;

    public final String getTag() {
        return this.tag;
    }

    public final BroadcastReceiver getReceiver() {
        return this.receiver;
    }

    public NamedReceiver(String tag, BroadcastReceiver receiver) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(receiver, "receiver");
        this.tag = tag;
        this.receiver = receiver;
    }
}
