/*
 * Editor for the any-sensor event's arguments, where every hook forwards to one AnySensorHelper
 * that is built on first use by AnySensorEditHelperFactory and kept for the editor's life. The
 * helper decides which type codes count as buffer actions and which arguments show after a change.
 * It also decides whether an argument is hidden given the current input, which outputs are listed,
 * and how an input is validated into a Result.
 */
package com.fenvolia.taskerm.event.sensor;

import android.content.Context;

import com.fenvolia.taskerm.monitor.AnySensorHelper;
import com.fenvolia.taskerm.event.Event;
import com.fenvolia.taskerm.event.EventEditor;
import com.fenvolia.taskerm.helper.ArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.inputoutput.InputOutputSink;
import com.fenvolia.taskerm.util.Result;

import java.util.Arrays;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;

import net.ixletro.android.taskerm.EventContext;
import net.ixletro.android.taskerm.EventEdit;

public final class AnySensorEdit extends EventEditor<AnySensorInput> {
    /**
     * Filled by LazyKt.lazy, so the helper is created only when a hook first calls getHelperEdit.
     */
    private final Lazy<AnySensorHelper> helperEdit$delegate;

    @Override
    public boolean containsActionId(int typeCode) {
        return this.getHelperEdit().isBufferType(typeCode);
    }

    @Override
    public void subscribeAction(IndexedHasArgs<EventContext> args, ArgsEditHelper<?, ?, ?, ?, ?> helperActivityActionEdit, AnySensorInput input) {
        this.pickSensor(args);
    }

    @Override
    public void onArgChanged(int typeCode, int minTypeCode) {
        // A null array means the helper has no visibility change for this pair of codes, so the
        // shown arguments stay as they were.
        Integer[] minIntervalTypes = this.getHelperEdit().getMinIntervalTypes(typeCode, minTypeCode);
        if (minIntervalTypes != null) {
            int[] minIntervalTypeArray = ArraysKt.toIntArray(minIntervalTypes);
            this.setVisibleArgs(Arrays.copyOf(minIntervalTypeArray, minIntervalTypeArray.length));
        }

    }

    @Override
    public boolean isArgHidden(int typeCode) {
        // The input is passed as a Function0 rather than a value, so the helper reads the editor's
        // current input only at the moment it needs it.
        return this.getHelperEdit().isNoneMinInterval(typeCode, new Function0<AnySensorInput>() {
            @Override
            public AnySensorInput invoke() {
                return this.getInput();
            }

            public final AnySensorInput getInput() {
                return AnySensorEdit.this.getInput();
            }
        });
    }

    @Override
    public void addOutputs(Context context, AnySensorInput input, InputOutputSink outputs) {
        this.getHelperEdit().addOutputs(context, input, outputs);
    }

    @Override
    protected Result createEmptyResult(AnySensorInput inputFromActivity) {
        // The Result of validating the input becomes this editor's empty result.
        return this.getHelperEdit().validateInput(inputFromActivity);
    }

    private final AnySensorHelper getHelperEdit() {
        return this.helperEdit$delegate.getValue();
    }

    public AnySensorEdit(EventEdit hasArgsEdit, AnySensorEvent event) {
        super(hasArgsEdit, (Event) event);
        this.helperEdit$delegate = LazyKt.lazy(AnySensorEditHelperFactory.INSTANCE);
    }
}
