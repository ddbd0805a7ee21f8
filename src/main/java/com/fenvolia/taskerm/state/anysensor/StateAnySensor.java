/*
 * Defines the any-sensor profile state. Its StateSpec declares identity and arguments, and its
 * checker and monitor are created lazily and bound to this instance. An edit helper is built fresh
 * for each StateEdit. Icon lookups go through a lazily created AnySensorHelper, and getMinApi
 * reports 28.
 */
package com.fenvolia.taskerm.state.anysensor;

import android.content.res.Resources;

import com.fenvolia.taskerm.event.sensor.AnySensorInput;
import com.fenvolia.taskerm.monitor.AnySensorHelper;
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
import net.ixletro.android.taskerm.StateContext;
import net.ixletro.android.taskerm.StateEdit;
import net.ixletro.android.taskerm.StateSpec;

/**
 * Profile state for any hardware sensor; monitoring is done by StateMonitorAnySensor and needs SDK 28.
 */
public final class StateAnySensor extends StateBase<AnySensorInput, StateAnySensor, StateEditAnySensor, StateMonitorAnySensor, StateCheckerAnySensor> {
    /**
     * Property metadata for the three lazy fields. Each getter reads its entry by index (0
     * checker, 1 monitor, 2 helper), so this order must match the getters.
     */
    static final KProperty[] delegates = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(StateAnySensor.class), "stateChecker", "getStateChecker()Lcom/fenvolia/taskerm/state/sensor/StateCheckerAnySensor;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(StateAnySensor.class), "monitor", "getMonitor()Lcom/fenvolia/taskerm/state/sensor/StateMonitorAnySensor;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(StateAnySensor.class), "helperEditAnySensor", "getHelperEditAnySensor()Lcom/fenvolia/taskerm/configurable/HelperAnySensor;"))};
    /**
     * LazyKt.lazy with one argument uses synchronized initialization, so concurrent first calls to
     * getChecker share one checker.
     */
    private final Lazy stateChecker = LazyKt.lazy(new StateCheckerFactory());
    private final Lazy monitor = LazyKt.lazy(new AnySensorStateFactory());
    /**
     * Returned by getMinApi, which matches the SDK 28 requirement in the class comment.
     */
    private final int minSdk = 28;
    /**
     * The default factory is used so the helper is created only when getIconResId first needs it.
     */
    private final Lazy helperEditAnySensor = LazyKt.lazy(AnySensorHelperFactoryDefault.INSTANCE);

    public StateAnySensor() {
        // Argument labels come from the pl_ string resources in this order: output variables,
        // type, min interval, min interval type. Each label is followed by its spec string.
        super(new StateSpec(190, R.string.en_any_sensor, 70, null, null, "any_sensor", 5, R.string.pl_output_variables, "", 0, 0, 1, R.string.pl_type, "t:1", 0, 1, 0, R.string.pl_min_interval, "100:15000:1000", 0, 1, 0, R.string.pl_min_interval_type, "", 0, 1));
    }

    @Override
    public StateEditAnySensor getHelper(StateEdit stateEdit) {
        // Throws if stateEdit is null. A new edit helper is made on every call rather than cached.
        Intrinsics.checkParameterIsNotNull(stateEdit, "hasArgsEdit");
        return new StateEditAnySensor(stateEdit, this);
    }

    @Override
    public Integer getVersionCode() {
        return 5219;
    }

    @Override
    public boolean isDefaultValid() {
        return false;
    }

    @Override
    public Level getTaskerConfig() {
        return Level.Level1;
    }

    @Override
    public AnySensorInput createInput() {
        // Each call returns a new input object, so editing one profile's input never changes
        // another's.
        return new AnySensorInput(null, null, null, null, 15, null);
    }

    /**
     * An inner class, so the monitor it builds is bound to the enclosing state instance.
     */
    private final class AnySensorStateFactory extends Lambda<StateMonitorAnySensor> implements Function0<StateMonitorAnySensor> {
        AnySensorStateFactory() {
            super(0);
        }

        @Override
        public StateMonitorAnySensor invoke() {
            return new StateMonitorAnySensor(StateAnySensor.this);
        }
    }

    @Override
    public Integer getMinApi() {
        return this.minSdk;
    }

    @Override
    public boolean hasStateVarCheck() {
        return true;
    }

    /**
     * Inner class capturing the enclosing state, so the checker refers back to this instance.
     */
    private final class StateCheckerFactory extends Lambda<StateCheckerAnySensor> implements Function0<StateCheckerAnySensor> {
        StateCheckerFactory() {
            super(0);
        }

        @Override
        public StateCheckerAnySensor invoke() {
            return new StateCheckerAnySensor(StateAnySensor.this);
        }
    }

    @Override
    public StateCheckerAnySensor getChecker() {
        Lazy lazy = this.stateChecker;
        KProperty property = delegates[0];
        // The first call runs StateCheckerFactory, and later calls return the same checker.
        return (StateCheckerAnySensor) lazy.getValue();
    }

    @Override
    public StateMonitorAnySensor getMonitor() {
        Lazy lazy = this.monitor;
        KProperty property = delegates[1];
        // The monitor is built on first request and then reused for the life of this state object.
        return (StateMonitorAnySensor) lazy.getValue();
    }

    private final AnySensorHelper getHelperEditAnySensor() {
        Lazy lazy = this.helperEditAnySensor;
        KProperty property = delegates[2];
        return (AnySensorHelper) lazy.getValue();
    }

    @Override
    public boolean isArgEnabled(int i) {
        // Reports false for every index.
        return false;
    }

    @Override
    public Integer getIconResId(Resources resources, int i, StateContext stateContext) {
        Intrinsics.checkParameterIsNotNull(resources, "res");
        // Passes the argument index to the helper's getMinIntervalTypesResId. The helper is
        // created on the first icon lookup.
        return getHelperEditAnySensor().getMinIntervalTypesResId(resources, i);
    }
}
