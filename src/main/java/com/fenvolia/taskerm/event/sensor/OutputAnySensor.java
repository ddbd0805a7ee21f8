/*
 * Output object for the any-sensor event, exposing an accuracy and the reading's values as strings
 * under the "as" prefix. It can be built from a SensorEvent, which supplies its own accuracy, or
 * from a TriggerEvent. In both cases the float values are turned into a string array.
 */
package com.fenvolia.taskerm.event.sensor;

import android.hardware.SensorEvent;
import android.hardware.TriggerEvent;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;
import com.fenvolia.taskerm.util.TaskerExtensions;

import kotlin.jvm.internal.DefaultConstructorMarker;

@TaskerOutputObject(varPrefix = "as")
public final class OutputAnySensor {
    public static final OutputAnySensorCompanion Companion = new OutputAnySensorCompanion(null);

    /**
     * Same text as the varPrefix in the class's TaskerOutputObject annotation.
     */
    public static final String VAR_PREFIX = "as";

    /**
     * Same text as the name on the TaskerOutputVariable annotation of getValues.
     */
    public static final String VAR_VALUES = "values";
    private final int accuracy;
    private final String[] values;

    @TaskerOutputVariable(
            name = "accuracy",
            htmlLabelResId = 2131168608,
            labelResId = 2131168452
    )
    public final int getAccuracy() {
        return this.accuracy;
    }

    @TaskerOutputVariable(
            name = "values",
            htmlLabelResId = 2131168608,
            labelResId = 2131167210
    )
    public final String[] getValues() {
        return this.values;
    }

    /**
     * The array is stored as given, so later changes the caller makes to it show through
     * getValues.
     */
    public OutputAnySensor(int accuracy, String[] values) {
        this.accuracy = accuracy;
        this.values = values;
    }

    public OutputAnySensor(SensorEvent event) {
        this(event.accuracy, TaskerExtensions.toStringArray(event.values));
    }

    // Trigger events carry no accuracy, so the highest accuracy value (3) is used
    public OutputAnySensor(TriggerEvent event) {
        this(3, TaskerExtensions.toStringArray(event.values));
    }

    public static final class OutputAnySensorCompanion {
        private OutputAnySensorCompanion() {
        }

        public OutputAnySensorCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
