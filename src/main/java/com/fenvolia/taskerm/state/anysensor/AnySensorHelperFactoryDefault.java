/*
 * Builds a new AnySensorHelper on each invoke; StateAnySensor passes it to LazyKt.lazy, so its
 * helper is created on first use.
 */
package com.fenvolia.taskerm.state.anysensor;

import com.fenvolia.taskerm.monitor.AnySensorHelper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AnySensorHelperFactoryDefault extends Lambda<AnySensorHelper> implements Function0<AnySensorHelper> {
    /**
     * Stateless, so one shared instance serves every lazy field that uses it.
     */
    public static final AnySensorHelperFactoryDefault INSTANCE = new AnySensorHelperFactoryDefault();

    AnySensorHelperFactoryDefault() {
        // Arity 0 matches Function0.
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
