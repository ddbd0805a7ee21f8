/*
 * A stateless predicate shared through INSTANCE. DoNotDisturbAction applies it to categories and
 * suppressed effects before listing them.
 */
package com.fenvolia.taskerm.action.audio;

import com.fenvolia.taskerm.function.DoNotDisturbEnum;
import com.fenvolia.taskerm.util.AndroidVersions;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

// Keeps only the entries that the running Android version supports
final class MinApiFilter extends Lambda<Boolean> implements Function1<DoNotDisturbEnum, Boolean> {
    public static final MinApiFilter INSTANCE = new MinApiFilter();

    MinApiFilter() {
        super(1);
    }

    @Override
    public Boolean invoke(DoNotDisturbEnum it) {
        // The comparison is inclusive, so an entry whose minimum API equals the device SDK level
        // is kept.
        return it.getMinApi() <= AndroidVersions.sdkInt;
    }

}
