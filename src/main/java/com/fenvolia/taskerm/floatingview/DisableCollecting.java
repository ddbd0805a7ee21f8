/*
 * Zero-argument function object whose invoke sets the shared BooleanRef to false and returns Unit.
 * FilteredCollector reads that flag and drops log lines while it is false.
 */
package com.fenvolia.taskerm.floatingview;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.Unit;

final class DisableCollecting extends Lambda implements kotlin.jvm.functions.Function0 {
    final Ref.BooleanRef collecting;

    @Override
    public Object invoke() {
        disable();
        return Unit.INSTANCE;
    }

    public final void disable() {
        collecting.element = false;
    }

    DisableCollecting(Ref.BooleanRef collecting) {
        super(0);
        this.collecting = collecting;
    }
}
