/*
 * Inputs that name a sensor by type string at index 1, with SensorTasker as the output class at
 * index 0. The masked constructor fills in defaults, and the no-argument constructor applies all
 * of them.
 */
package com.fenvolia.taskerm.action.system;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import com.fenvolia.taskerm.util.SensorTasker;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SensorTypeArgs {
    @InputOutputArg(getIndex = 1)
    private String typeString;
    @InputOutputArg(getIndex = 0)
    private Class<SensorTasker> outputClass;

    public final String getTypeString() {
        return this.typeString;
    }

    public final void setTypeString(String typeString) {
        this.typeString = typeString;
    }

    public final Class<SensorTasker> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<SensorTasker> outputClass) {
        this.outputClass = outputClass;
    }

    public SensorTypeArgs(String typeString, Class<SensorTasker> outputClass) {
        this.typeString = typeString;
        this.outputClass = outputClass;
    }

    // Each set bit in mask makes the matching argument fall back to its default.
    public SensorTypeArgs(String typeString, Class outputClass, int mask, DefaultConstructorMarker marker) {
        // Bit 1 nulls typeString; bit 2 substitutes SensorTasker.class for outputClass.
        this((mask & 1) != 0 ? null : typeString,
                (mask & 2) != 0 ? SensorTasker.class : outputClass);
    }

    public SensorTypeArgs() {
        // Mask 3 gives a null typeString and SensorTasker.class as the output class.
        this(null, null, 3, null);
    }
}
