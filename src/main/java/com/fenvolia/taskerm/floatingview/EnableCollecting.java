/*
 * Zero-argument function object whose invoke sets the shared BooleanRef to true and returns Unit.
 * While the flag is true, FilteredCollector keeps incoming log lines.
 */
package com.fenvolia.taskerm.floatingview;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.Unit;

final class EnableCollecting extends Lambda implements kotlin.jvm.functions.Function0 {
    final Ref.BooleanRef collecting;

    @Override
    public Object invoke() {
        enable();
        return Unit.INSTANCE;
    }

    public final void enable() {
        collecting.element = true;
    }

    EnableCollecting(Ref.BooleanRef collecting) {
        super(0);
        this.collecting = collecting;
    }
}
