/*
 * A zero-argument Kotlin function held as one shared INSTANCE; each invoke builds a new
 * AnySensorHelper with an empty string, and AnySensorEdit hands INSTANCE to LazyKt.lazy so this
 * happens once per editor.
 */
package com.fenvolia.taskerm.event.sensor;

import com.fenvolia.taskerm.monitor.AnySensorHelper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AnySensorEditHelperFactory extends Lambda<AnySensorHelper> implements Function0<AnySensorHelper> {
    public static final AnySensorEditHelperFactory INSTANCE = new AnySensorEditHelperFactory();

    @Override
    public AnySensorHelper invoke() {
        return this.createHelper();
    }

    public final AnySensorHelper createHelper() {
        return new AnySensorHelper("");
    }

    AnySensorEditHelperFactory() {
        super(0);
    }
}
