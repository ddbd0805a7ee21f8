/*
 * Function1 adapter that lets Kotlin code look up strings in the bundle; invoke casts its argument
 * to String, so a non-String argument throws ClassCastException before any lookup.
 */
package com.fenvolia.taskerm.datashare.export;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import net.ixletro.android.taskerm.PackedObject;

/**
 * One-argument function that reads a string by key from the wrapped PackedObject.
 */
final class ShareData$Companion$StringReader extends Lambda implements kotlin.jvm.functions.Function1 {
    public final String readString(final String s) {
        // A null key fails here, reported under the name receiver$0, before the bundle is read.
        Intrinsics.checkNotNullParameter(s, "receiver$0");
        return bundle.getString(s);
    }

    ShareData$Companion$StringReader(final PackedObject bundle) {
        super(1);
        this.bundle = bundle;
    }

    @Override
    public /* bridge */ /* synthetic */ Object invoke(final Object o) {
        return this.readString(((String) o));
    }
    final PackedObject bundle;

}
