/*
 * Wraps one PackedObject as a two-argument function that stores a boolean under a string key, so
 * ShareData can write its flag through an object bound to one target.
 */
package com.fenvolia.taskerm.datashare.export;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import net.ixletro.android.taskerm.PackedObject;

final class ShareData$BooleanWriter extends Lambda implements kotlin.jvm.functions.Function2 {
    public final void writeBoolean(final String s, final boolean b) {
        Intrinsics.checkNotNullParameter(s, "receiver$0");
        bundle.putBoolean(s, b);

    }

    ShareData$BooleanWriter(final PackedObject bundle) {
        super(2);
        this.bundle = bundle;
    }

    @Override
    public /* bridge */ /* synthetic */ Object invoke(final Object o1, final Object o2) {
        // The second argument is cast to Boolean and unboxed, so a null value fails here rather
        // than being stored.
        this.writeBoolean((String) o1, (Boolean) o2);
        return Unit.INSTANCE;
    }
    final PackedObject bundle;


}
