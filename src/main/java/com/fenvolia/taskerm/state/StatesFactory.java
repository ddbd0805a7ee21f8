/*
 * Lazy initializer behind StateRegistry.getAllStates: each invoke builds a new StateActionList
 * holding a StateDarkMode, then a StateAnySensor.
 */
package com.fenvolia.taskerm.state;

import kotlin.jvm.internal.Lambda;

import com.fenvolia.taskerm.state.anysensor.StateAnySensor;
import com.fenvolia.taskerm.state.darkmode.StateDarkMode;

final class StatesFactory extends Lambda<StateActionList> implements kotlin.jvm.functions.Function0<StateActionList> {
    public static final StatesFactory INSTANCE = new StatesFactory();

    public final StateActionList createStates() {
        return new StateActionList(new StateDarkMode(), new StateAnySensor());
    }

    StatesFactory() {
        // super(0) declares the lambda's arity as zero arguments.
        super(0);
    }

    @Override
    public StateActionList invoke() {
        return createStates();
    }
}
