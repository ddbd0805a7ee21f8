package com.fenvolia.taskerm.datashare.export;

import b.f.b.k;
import b.f.b.l;
import b.o;

import net.ixletro.android.taskerm.PackedObject;

/**
 * Two-argument function that writes a primitive boolean into the wrapped PackedObject.
 */
final class ShareData$BooleanWriter extends l implements b.f.a.c_2 {
    public final void writeBoolean(final String s, final boolean b) {
        k.b(s, "receiver$0");
        bundle.putBoolean(s, b);

    }

    ShareData$BooleanWriter(final PackedObject bundle) {
        super(2);
        this.bundle = bundle;
    }

    @Override
    public /* bridge */ /* synthetic */ Object invoke(final Object o1, final Object o2) {
        // Unboxing a null second argument here throws a NullPointerException.
        this.writeBoolean((String) o1, (Boolean) o2);
        return o.a;
    }
    final PackedObject bundle;


}
