/*
 * Defines the dark mode profile state, which takes no arguments. It lazily creates a checker and a
 * monitor bound to this instance, builds a new edit helper per StateEdit, returns an empty
 * DarkModeInput, and reports minimum API 28. Whether the state holds comes from
 * StateCheckerDarkMode. StateMonitorDarkMode asks for re-checks when night mode settings change.
 */
package com.fenvolia.taskerm.state.darkmode;

import com.fenvolia.taskerm.state.Level;
import com.fenvolia.taskerm.state.StateBase;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import net.ixletro.android.taskerm.R;
import net.ixletro.android.taskerm.StateEdit;
import net.ixletro.android.taskerm.StateSpec;

public final class StateDarkMode extends StateBase<DarkModeInput, StateDarkMode, StateEditDarkMode, StateMonitorDarkMode, StateCheckerDarkMode> {
    /**
     * Metadata for the two lazy fields. getChecker reads entry 0 and getMonitor reads entry 1, so
     * the order matters.
     */
    static final KProperty[] delegates = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(StateDarkMode.class), "stateChecker", "getStateChecker()Lcom/fenvolia/taskerm/state/display/StateCheckerDarkMode;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(StateDarkMode.class), "monitor", "getMonitor()Lcom/fenvolia/taskerm/state/display/StateMonitorDarkMode;"))};
    /**
     * Synchronized lazy initialization, so only one checker is ever created per state.
     */
    private final Lazy stateChecker = LazyKt.lazy(new StateCheckerFactory());
    private final Lazy monitor = LazyKt.lazy(new StateMonitorFactory());
    /**
     * Reported by getMinApi, matching the TargetApi(28) on the checker and monitor.
     */
    private final int minSdk = 28;

    @Override
    public StateEditDarkMode getHelper(StateEdit hasArgsEdit) {
        Intrinsics.checkParameterIsNotNull(hasArgsEdit, "hasArgsEdit");
        // Throws on null, then returns a new helper for this edit session.
        return new StateEditDarkMode(hasArgsEdit, this);
    }

    @Override
    public Integer getVersionCode() {
        return 5207;
    }

    @Override
    public Level getTaskerConfig() {
        return Level.Level1;
    }

    @Override
    public DarkModeInput createInput() {
        // DarkModeInput has no fields, so a new instance per call is enough.
        return new DarkModeInput();
    }

    @Override
    public Integer getMinApi() {
        return this.minSdk;
    }

    /**
     * Inner class capturing this state, so the checker is bound to it.
     */
    private final class StateCheckerFactory extends Lambda<StateCheckerDarkMode> implements Function0<StateCheckerDarkMode> {
        StateCheckerFactory() {
            super(0);
        }

        @Override
        public StateCheckerDarkMode invoke() {
            return new StateCheckerDarkMode(StateDarkMode.this);
        }
    }

    /**
     * Inner class capturing this state, so the monitor is bound to it.
     */
    private final class StateMonitorFactory extends Lambda<StateMonitorDarkMode> implements Function0<StateMonitorDarkMode> {
        StateMonitorFactory() {
            super(0);
        }

        @Override
        public StateMonitorDarkMode invoke() {
            return new StateMonitorDarkMode(StateDarkMode.this);
        }
    }

    @Override
    public StateCheckerDarkMode getChecker() {
        Lazy lazy = this.stateChecker;
        KProperty property = delegates[0];
        // The first call builds the checker, and later calls reuse it.
        return (StateCheckerDarkMode) lazy.getValue();
    }

    @Override
    public StateMonitorDarkMode getMonitor() {
        Lazy lazy = this.monitor;
        KProperty property = delegates[1];
        // Same instance on every call after the first, so start and stop calls reach the monitor
        // that holds the listener.
        return (StateMonitorDarkMode) lazy.getValue();
    }

    public StateDarkMode() {
        // Uses the short StateSpec form with the an_dark_mode label and the "dark_mode" key, with
        // no argument specs.
        super(new StateSpec(188, R.string.an_dark_mode, 15, null, null, "dark_mode"));
    }
}
