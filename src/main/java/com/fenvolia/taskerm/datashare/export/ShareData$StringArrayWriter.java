/*
 * Wraps one PackedObject as a two-argument function that stores a string array under a string key;
 * ShareData.toPackedObject writes its groups through it.
 */
package com.fenvolia.taskerm.datashare.export;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import net.ixletro.android.taskerm.PackedObject;

final class ShareData$StringArrayWriter extends Lambda implements kotlin.jvm.functions.Function2 {
    public final void writeStringArray(final String s, final String[] array) {
        // Only the key is null-checked, and the array goes to putStringArray unchecked, so the
        // handling of a null array is left to PackedObject.
        Intrinsics.checkNotNullParameter(s, "receiver$0");
        bundle.putStringArray(s, array);

    }

    ShareData$StringArrayWriter(final PackedObject bundle) {
        super(2);
        this.bundle = bundle;
    }

    @Override
    public /* bridge */ /* synthetic */ Object invoke(final Object o1, final Object o2) {
        // Returns Unit so the call fits the function's Object result.
        this.writeStringArray((String) o1, (String[]) o2);
        return Unit.INSTANCE;
    }

    final PackedObject bundle;

}
