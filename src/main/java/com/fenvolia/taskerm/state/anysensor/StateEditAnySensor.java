/*
 * Edit-screen helper for the any-sensor state. Most questions (action ids, argument visibility,
 * outputs, validation) are delegated to a lazily created AnySensorHelper. subscribeAction runs
 * SensorPicker through RxUtils.runWithContext. The picker blocks on a sensor picker dialog, writes
 * the chosen label into the argument, then blocks on a setup dialog. If the setup dialog yields
 * conditions, they are stored in the StateContext and the edit is reported as configured.
 */
package com.fenvolia.taskerm.state.anysensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;

import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.dialog.SensorInfo;
import com.fenvolia.taskerm.event.sensor.AnySensorInput;
import com.fenvolia.taskerm.helper.ArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.inputoutput.InputOutputSink;
import com.fenvolia.taskerm.monitor.AnySensorHelper;
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.state.StateHelper;
import com.fenvolia.taskerm.util.Result;

import java.util.Arrays;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import net.ixletro.android.taskerm.ActionCondition;
import net.ixletro.android.taskerm.StateContext;
import net.ixletro.android.taskerm.StateEdit;

public final class StateEditAnySensor extends StateHelper<AnySensorInput> {
    /**
     * Metadata for the single lazy helper. The getter reads entry 0.
     */
    static final KProperty[] delegates = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(StateEditAnySensor.class), "helperEditAnySensor", "getHelperEditAnySensor()Lcom/fenvolia/taskerm/configurable/HelperAnySensor;"))};
    private final Lazy helperEditAnySensor = LazyKt.lazy(AnySensorHelperFactory.INSTANCE);

    public StateEditAnySensor(StateEdit stateEdit, StateAnySensor stateAnySensor) {
        super(stateEdit, stateAnySensor);
        Intrinsics.checkParameterIsNotNull(stateEdit, "stateEdit");
        Intrinsics.checkParameterIsNotNull(stateAnySensor, "stateAnySensor");
    }

    @Override
    public boolean containsActionId(int i) {
        // Treats an id as contained when the helper's isBufferType accepts it.
        return getHelperEditAnySensor().isBufferType(i);
    }

    /**
     * Remembers which argument index and StateContext are being edited, so the picked sensor label
     * lands on that argument.
     */
    private final class SensorPicker extends Lambda<Unit> implements Function0<Unit> {
        final IndexedHasArgs<StateContext> args;

        SensorPicker(IndexedHasArgs<StateContext> editArgs) {
            super(0);
            this.args = editArgs;
        }

        @Override
        public Unit invoke() {
            pickSensor();
            return Unit.INSTANCE;
        }

        public final void pickSensor() {
            // blockingGet holds the calling thread until the picker finishes. A null result, such
            // as an empty Maybe, skips all later steps and changes nothing.
            SensorInfo sensorInfo = (SensorInfo) DialogFactory.showSensorPicker(StateEditAnySensor.this.getActivity(), false).blockingGet();
            if (sensorInfo != null) {
                Sensor sensor = sensorInfo.getSensor();
                String sensorLabel = sensorInfo.getSensorLabel();
                // The label is saved before the setup dialog, so it stays even if setup yields no
                // values.
                StateEditAnySensor.this.setStringArg(this.args.getIndex(), sensorLabel);
                ActionCondition actionCondition = (ActionCondition) DialogFactory.showSensorSetup((Activity) StateEditAnySensor.this.getActivity(), sensor, "as_values").blockingGet();
                // Only a non-empty condition set replaces the stored values and triggers
                // notifyConfigured. With zero conditions the previous values are kept.
                if (actionCondition.size() > 0) {
                    ((StateContext) this.args.getHasArgs()).setValues(actionCondition);
                    StateEditAnySensor.this.notifyConfigured(this.args.getHasArgs());
                }
            }
        }
    }

    @Override
    public void subscribeAction(IndexedHasArgs<StateContext> editArgs, ArgsEditHelper<?, ?, ?, ?, ?> argsEditHelper, AnySensorInput anySensorInput) {
        Intrinsics.checkParameterIsNotNull(editArgs, "args");
        Intrinsics.checkParameterIsNotNull(argsEditHelper, "helperActivityActionEdit");
        Intrinsics.checkParameterIsNotNull(anySensorInput, "input");
        // The picker needs the activity for both dialogs, so it runs through runWithContext with
        // that activity.
        RxUtils.runWithContext((Context) getActivity(), new SensorPicker(editArgs));
    }

    @Override
    public void onArgChanged(int i, int i2) {
        // The helper returns the argument indices to show after this change, or null. Null leaves
        // the current visibility untouched.
        Integer[] minIntervalTypes = getHelperEditAnySensor().getMinIntervalTypes(i, i2);
        if (minIntervalTypes != null) {
            int[] visibleArgs = ArraysKt.toIntArray(minIntervalTypes);
            // The boxed indices are turned into an int array, and a copy of the same length is
            // passed as varargs.
            setVisibleArgs(Arrays.copyOf(visibleArgs, visibleArgs.length));
        }
    }

    private final class AnySensorSupplier extends Lambda<AnySensorInput> implements Function0<AnySensorInput> {
        AnySensorSupplier() {
            super(0);
        }

        @Override
        public final AnySensorInput invoke() {
            return StateEditAnySensor.this.getInput();
        }
    }

    @Override
    public boolean isArgHidden(int i) {
        // Passes a supplier instead of the input itself, so the helper reads the current input
        // only if it needs it.
        return getHelperEditAnySensor().isNoneMinInterval(i, new AnySensorSupplier());
    }

    @Override
    public void addOutputs(Context context, AnySensorInput anySensorInput, InputOutputSink inputOutputSink) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(anySensorInput, "input");
        Intrinsics.checkParameterIsNotNull(inputOutputSink, "outputs");
        getHelperEditAnySensor().addOutputs(context, anySensorInput, inputOutputSink);
    }

    @Override
    protected Result createEmptyResult(AnySensorInput anySensorInput) {
        Intrinsics.checkParameterIsNotNull(anySensorInput, "inputFromActivity");
        // The result of editing is whatever the helper's validateInput returns for this input.
        return getHelperEditAnySensor().validateInput(anySensorInput);
    }

    /**
     * Created on first use through AnySensorHelperFactory and reused afterwards.
     */
    private final AnySensorHelper getHelperEditAnySensor() {
        Lazy lazy = this.helperEditAnySensor;
        KProperty property = delegates[0];
        return (AnySensorHelper) lazy.getValue();
    }
}
