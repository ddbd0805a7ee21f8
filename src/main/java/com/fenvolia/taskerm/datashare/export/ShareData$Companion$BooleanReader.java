/*
 * Wraps one PackedObject as a one-argument function that looks up a boolean by key; ShareData's
 * parser reads the share's flag back through it.
 */
package com.fenvolia.taskerm.datashare.export;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import net.ixletro.android.taskerm.PackedObject;

final class ShareData$Companion$BooleanReader extends Lambda implements kotlin.jvm.functions.Function1 {
    public final boolean readBoolean(final String s) {
        Intrinsics.checkNotNullParameter(s, "receiver$0");
        return bundle.getBoolean(s);
    }

    ShareData$Companion$BooleanReader(final PackedObject bundle) {
        super(1);
        this.bundle = bundle;
    }

    @Override
    public /* bridge */ /* synthetic */ Object invoke(final Object o) {
        // The primitive result is boxed so it fits the generic Object return type.
        return this.readBoolean(((String) o));
    }

    final PackedObject bundle;


}
