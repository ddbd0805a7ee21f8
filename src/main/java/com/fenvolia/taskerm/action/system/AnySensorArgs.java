/*
 * Inputs for reading one sensor: the sensor type as text, an optional timeout, and the output
 * class OutputAnySensor at index 0. SensorAction2 uses typeString to look up the sensor and
 * timeout to bound its wait, with 30 seconds when timeout is null.
 */
package com.fenvolia.taskerm.action.system;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import com.fenvolia.taskerm.event.sensor.OutputAnySensor;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AnySensorArgs {
    @InputOutputArg(getIndex = 1)
    private String typeString;
    /**
     * In seconds; SensorAction2 multiplies it by 1000 for its millisecond timeout.
     */
    @InputOutputArg(getIndex = 2)
    private Integer timeout;
    @InputOutputArg(getIndex = 0)
    private Class<OutputAnySensor> outputClass;

    public final String getTypeString() {
        return this.typeString;
    }

    public final void setTypeString(String typeString) {
        this.typeString = typeString;
    }

    public final Integer getTimeout() {
        return this.timeout;
    }

    public final void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    public final Class<OutputAnySensor> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<OutputAnySensor> outputClass) {
        this.outputClass = outputClass;
    }

    public AnySensorArgs(String typeString, Integer timeout, Class<OutputAnySensor> outputClass) {
        this.typeString = typeString;
        this.timeout = timeout;
        this.outputClass = outputClass;
    }

    // Each set bit in mask makes the matching argument fall back to its default.
    public AnySensorArgs(String typeString, Integer timeout, Class outputClass, int mask, DefaultConstructorMarker marker) {
        // Bits 1 and 2 null the type and the timeout; bit 4 yields OutputAnySensor.class instead
        // of null.
        this((mask & 1) != 0 ? null : typeString,
                (mask & 2) != 0 ? null : timeout,
                (mask & 4) != 0 ? OutputAnySensor.class : outputClass);
    }


    public AnySensorArgs() {
        // Mask 7 sets all three bits, giving a null type and timeout and OutputAnySensor.class as
        // the output class.
        this(null, null, null, 7, null);
    }
}
