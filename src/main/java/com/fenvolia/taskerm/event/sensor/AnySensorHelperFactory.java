/*
 * A shared zero-argument Kotlin function whose invoke builds a new AnySensorHelper with an empty
 * string; AnySensorEvent passes INSTANCE to LazyKt.lazy, so one helper is made per event.
 */
package com.fenvolia.taskerm.event.sensor;

import com.fenvolia.taskerm.monitor.AnySensorHelper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AnySensorHelperFactory extends Lambda<AnySensorHelper> implements Function0<AnySensorHelper> {
    public static final AnySensorHelperFactory INSTANCE = new AnySensorHelperFactory();

    @Override
    public AnySensorHelper invoke() {
        return this.createHelper();
    }

    public final AnySensorHelper createHelper() {
        return new AnySensorHelper("");
    }

    AnySensorHelperFactory() {
        super(0);
    }
}
