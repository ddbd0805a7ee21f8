package com.fenvolia.taskerm.datashare.export;

import b.f.b.k;
import b.f.b.l;

import net.ixletro.android.taskerm.PackedObject;

/**
 * One-argument function that reads a string array by key from the wrapped PackedObject.
 */
final class ShareData$Companion$StringArrayReader extends l implements b.f.a.b_2 {
    public final String[] readStringArray(final String s) {
        k.b(s, "receiver$0");
        return bundle.getStringArray(s);
    }

    ShareData$Companion$StringArrayReader(final PackedObject bundle) {
        super(1);
        this.bundle = bundle;
    }

    @Override
    public /* bridge */ /* synthetic */ Object invoke(final Object o) {
        return this.readStringArray(((String) o));
    }



    final PackedObject bundle;
}
