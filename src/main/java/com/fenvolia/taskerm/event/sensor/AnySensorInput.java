/*
 * Holds the settings of one any-sensor event: the sensor type string, the minimum interval, how
 * that interval is applied, and the output sink. The InputOutputArg indexes put the sink at 0,
 * then the type, interval and interval type at 1 to 3. The NotNull getters give defaults when
 * fields are unset, and getType resolves the type string to a device sensor each time it is
 * called.
 */
package com.fenvolia.taskerm.event.sensor;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;

import android.content.Context;
import android.hardware.Sensor;

import com.fenvolia.taskerm.inputoutput.InputOutputSink;
import com.fenvolia.taskerm.util.TaskerExtensions;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AnySensorInput {
    public static final AnySensorInputCompanion Companion = new AnySensorInputCompanion(null);
    @InputOutputArg(getIndex = 1)
    private String typeString;
    @InputOutputArg(getIndex = 2)
    private Integer minInterval;
    @InputOutputArg(getIndex = 3)
    private MinIntervalType minIntervalType;
    @InputOutputArg(getIndex = 0)
    private InputOutputSink outputClass;

    public final String getTypeString() {
        return this.typeString;
    }

    public final void setTypeString(String typeString) {
        this.typeString = typeString;
    }

    public final Integer getMinInterval() {
        return this.minInterval;
    }

    public final void setMinInterval(Integer minInterval) {
        this.minInterval = minInterval;
    }

    public final MinIntervalType getMinIntervalType() {
        return this.minIntervalType;
    }

    public final void setMinIntervalType(MinIntervalType minIntervalType) {
        this.minIntervalType = minIntervalType;
    }

    public final InputOutputSink getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(InputOutputSink outputClass) {
        this.outputClass = outputClass;
    }

    public final Integer getType(Context context) {
        // Returns null when findSensor finds no sensor for the string.
        Sensor sensor = TaskerExtensions.findSensor(context, this.typeString);
        return sensor != null ? Integer.valueOf(sensor.getType()) : null;
    }

    public final int getMaxLatencyNotNull() {
        // Scales the interval by 1000, so the default interval of 1000 gives 1,000,000, and the
        // long product is narrowed to int.
        return (int) (this.getMinIntervalNotNull() * 1000);
    }

    public final long getMinIntervalNotNull() {
        Integer minInterval = this.minInterval;
        // An unset interval counts as 1000.
        return minInterval != null ? minInterval.intValue() : 1000;
    }

    public final boolean isMinIntervalTypeNone() {
        // An unset type is treated the same as None.
        return this.minIntervalType == null || this.minIntervalType == MinIntervalType.None;
    }

    public final int getDelayNotNull() {
        // Returns 3 whatever the fields hold.
        return 3;
    }

    public AnySensorInput(String typeString, Integer minInterval, MinIntervalType minIntervalType, InputOutputSink outputClass) {
        this.typeString = typeString;
        this.minInterval = minInterval;
        this.minIntervalType = minIntervalType;
        this.outputClass = outputClass;
    }

    // Each set bit in mask replaces the matching argument with its default value
    public AnySensorInput(String typeString, Integer minInterval, MinIntervalType minIntervalType, InputOutputSink outputClass, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : typeString,
                (mask & 2) != 0 ? null : minInterval,
                (mask & 4) != 0 ? null : minIntervalType,
                (mask & 8) != 0 ? new InputOutputSink() : outputClass);
    }

    public AnySensorInput() {
        // Mask 15 gives a null type, interval and interval type and a new InputOutputSink, the
        // same as AnySensorEvent.createInput.
        this(null, null, null, null, 15, null);
    }

    public static final class AnySensorInputCompanion {
        private AnySensorInputCompanion() {
        }

        public AnySensorInputCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
