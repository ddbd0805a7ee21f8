/*
 * Wraps one PackedObject as a one-argument function that returns the string array stored under a
 * key; ShareData's parser reads the groups array through it.
 */
package com.fenvolia.taskerm.datashare.export;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import net.ixletro.android.taskerm.PackedObject;

final class ShareData$Companion$StringArrayReader extends Lambda implements kotlin.jvm.functions.Function1 {
    public final String[] readStringArray(final String s) {
        Intrinsics.checkNotNullParameter(s, "receiver$0");
        return bundle.getStringArray(s);
    }

    ShareData$Companion$StringArrayReader(final PackedObject bundle) {
        super(1);
        this.bundle = bundle;
    }

    @Override
    public /* bridge */ /* synthetic */ Object invoke(final Object o) {
        // The array is passed straight through as the PackedObject returns it, and a key that is
        // not a String fails on the cast.
        return this.readStringArray(((String) o));
    }



    final PackedObject bundle;
}
