/*
 * Creates a new empty HashSet of strings on each invoke. StateMonitorDarkMode uses it as the
 * initializer of its lazy states set, so the set exists only after first access.
 */
package com.fenvolia.taskerm.state.darkmode;

import java.util.HashSet;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DarkModeStateSetFactory extends Lambda<HashSet<String>> implements Function0<HashSet<String>> {
    /**
     * Stateless shared instance.
     */
    public static final DarkModeStateSetFactory INSTANCE = new DarkModeStateSetFactory();

    DarkModeStateSetFactory() {
        super(0);
    }

    @Override
    public HashSet<String> invoke() {
        return createStateSet();
    }

    public final HashSet<String> createStateSet() {
        return new HashSet<>();
    }
}
