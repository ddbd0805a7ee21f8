/*
 * Supplies a new AnySensorHelper on each invoke, so it can serve as the initializer that
 * LazyKt.lazy runs once for a lazy helper field.
 */
package com.fenvolia.taskerm.state.anysensor;

import com.fenvolia.taskerm.monitor.AnySensorHelper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AnySensorHelperFactory extends Lambda<AnySensorHelper> implements Function0<AnySensorHelper> {
    /**
     * One shared instance is enough because the class holds no state.
     */
    public static final AnySensorHelperFactory INSTANCE = new AnySensorHelperFactory();

    AnySensorHelperFactory() {
        // Arity 0 matches the no-argument Function0 contract.
        super(0);
    }

    @Override
    public AnySensorHelper invoke() {
        return create();
    }

    public final AnySensorHelper create() {
        return new AnySensorHelper("");
    }
}
