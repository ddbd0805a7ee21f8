/*
 * Supplies the settings behind an "any sensor" input: which minimum-interval choices to offer,
 * which outputs to advertise and whether the input is valid. Input type codes drive each choice: 3
 * gets the interval-type list and values, 2 can report a "none" interval, and 1 counts as buffer.
 * addOutputs registers the sensor outputs, appends a sensor-type value, then prefixes every output
 * name with the prefix given at construction.
 */
package com.fenvolia.taskerm.monitor;

import android.content.Context;
import android.content.res.Resources;

import com.fenvolia.taskerm.event.sensor.AnySensorInput;
import com.fenvolia.taskerm.event.sensor.MinIntervalType;
import com.fenvolia.taskerm.event.sensor.OutputAnySensor;
import com.fenvolia.taskerm.inputoutput.InputOutputBuilder;
import com.fenvolia.taskerm.inputoutput.InputOutputSink;
import com.fenvolia.taskerm.inputoutput.OutputItem;
import com.fenvolia.taskerm.inputoutput.OutputValue;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.SuccessResult;
import com.fenvolia.taskerm.util.TaskerExtensions;
import com.fenvolia.taskerm.util.TextUtils2;

import kotlin.jvm.functions.Function0;

import net.ixletro.android.taskerm.R;

public final class AnySensorHelper {
    /**
     * Prepended to every output name at the end of addOutputs; when TextUtils2.isNotEmpty rejects
     * it, names are left as built.
     */
    private final String variablePrefix;

    public AnySensorHelper(String variablePrefix) {
        this.variablePrefix = variablePrefix;
    }

    /**
     * Only input type 3 has an interval-type array resource; every other type gets null, and res
     * is not read.
     */
    public final Integer getMinIntervalTypesResId(Resources res, int inputType) {
        if (inputType != 3) {
            return null;
        }
        int resId = R.array.any_event_min_interval_types;
        return resId;
    }

    public final Integer[] getMinIntervalTypes(int inputType, int propertyIndex) {
        if (inputType != 3) {
            return null;
        }
        // The two values come back in this order for type 3; propertyIndex is ignored.
        return new Integer[]{2, 0};
    }

    /**
     * The supplier is invoked only for type 2, so no input is fetched for other types.
     */
    public final boolean isNoneMinInterval(int inputType, Function0<AnySensorInput> inputGetter) {
        if (inputType != 2) {
            return false;
        } else if (((AnySensorInput) inputGetter.invoke()).isMinIntervalTypeNone()) {
            return true;
        } else {
            return false;
        }
    }

    public final void addOutputs(Context thisContext, AnySensorInput input, InputOutputSink outputs) {
        // A Buffer interval type registers outputs from the array class OutputAnySensor[]; any
        // other type, or a null type, registers the single OutputAnySensor class.
        MinIntervalType minIntervalType = input.getMinIntervalType();
        if (minIntervalType != null) {
            switch (minIntervalType) {
                case Buffer:
                    InputOutputBuilder.addOutputs(outputs, thisContext, OutputAnySensor[].class, null, null, false, null, 60, null);
                    break;
                default:
                    InputOutputBuilder.addOutputs(outputs, thisContext, OutputAnySensor.class, null, null, false, null, 60, null);
                    break;
            }
        } else {
            InputOutputBuilder.addOutputs(outputs, thisContext, OutputAnySensor.class, null, null, false, null, 60, null);
        }

        // Added after the builder's outputs so the prefix loop below renames it too.
        OutputValue outputSensorType = new OutputValue("as", "sensor_type", TaskerExtensions.getFormattedString(R.string.sensor_type, thisContext, new Object[0]), TaskerExtensions.getFormattedString(R.string.sensor_type_description, thisContext, new Object[0]), false, 0, 0, 112, null);
        outputs.add((OutputItem) outputSensorType);
        if (TextUtils2.isNotEmpty(this.variablePrefix)) {
            // Every item in the sink is cast to OutputValue here, so each must be one or the cast
            // throws; with prefix "x", "sensor_type" becomes "xsensor_type".
            for (Object item : (Iterable<?>) outputs) {
                OutputValue output = (OutputValue) item;
                output.setName(this.variablePrefix + output.getName());
            }
        }

    }

    public final Result validateInput(AnySensorInput inputFromActivity) {
        // A null or zero-length type string fails with an error message; anything else succeeds.
        if (inputFromActivity.getTypeString() != null && inputFromActivity.getTypeString().length() != 0) {
            return (Result) (new SuccessResult());
        } else {
            return Results.errorMessage("You must select a sensor type");
        }
    }

    public final boolean isBufferType(int inputType) {
        return inputType == 1;
    }
}
