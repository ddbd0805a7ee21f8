/*
 * Function2 adapter that stores a key and a value in the wrapped bundle and returns Unit, as
 * Kotlin function types need.
 */
package com.fenvolia.taskerm.datashare.export;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import net.ixletro.android.taskerm.PackedObject;

/**
 * Two-argument function that writes a string value into the PackedObject it wraps.
 */
final class ShareData$StringWriter extends Lambda implements kotlin.jvm.functions.Function2 {
    public final void writeString(final String s, final String s2) {
        Intrinsics.checkNotNullParameter(s, "receiver$0");
        // The value may be null; only the key is checked for null.
        bundle.putString(s, s2);

    }

    ShareData$StringWriter(final PackedObject bundle) {
        super(2);
        this.bundle = bundle;
    }

    @Override
    public /* bridge */ /* synthetic */ Object invoke(final Object o1, final Object o2) {
        // Both arguments are cast to String, so a non-String argument throws ClassCastException; a
        // null value passes the cast and is stored.
        this.writeString((String) o1, (String) o2);
        return Unit.INSTANCE;
    }

    final PackedObject bundle;
}
