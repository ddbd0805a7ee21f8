/*
 * Snapshot of an Android Sensor's descriptive properties, copied once in the constructor and
 * exposed through getters. The TaskerOutputObject annotation gives the class the prefix sensor.
 * Each TaskerOutputVariable annotation gives a getter a variable name and a label string resource,
 * which code that turns this object into Tasker output variables can read.
 */
package com.fenvolia.taskerm.util;

import android.content.Context;
import android.hardware.Sensor;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

import net.ixletro.android.taskerm.R;

@TaskerOutputObject(varPrefix = "sensor")
public final class SensorTasker {
    private final int type;
    private final boolean wakeUp;
    private final String mode;
    private final String name;
    private final float maxRange;
    private final float power;
    private final float resolution;
    private final String typeString;
    private final String vendor;

    /**
     * Reads every value up front, so later getter calls never touch the Sensor again.
     */
    public SensorTasker(Context context, Sensor sensor) {
        name = sensor.getName();
        type = sensor.getType();
        // The numeric type and its string form are kept separately and exposed as two outputs.
        typeString = sensor.getStringType();
        vendor = sensor.getVendor();
        // The reporting-mode name comes from TaskerExtensions.getReportingModeName, which is why
        // the constructor needs a Context.
        mode = TaskerExtensions.getReportingModeName(sensor, context);
        wakeUp = sensor.isWakeUpSensor();
        // Android reports power in milliamperes; resolution and maximum range are in the sensor's
        // own units.
        power = sensor.getPower();
        resolution = sensor.getResolution();
        maxRange = sensor.getMaximumRange();
    }

    @TaskerOutputVariable(name = "name", labelResId = R.string.out_sensor_name_label)
    public final String getName() {
        return this.name;
    }

    @TaskerOutputVariable(name = "type", labelResId = R.string.out_sensor_type_label)
    public final int getType() {
        return this.type;
    }

    @TaskerOutputVariable(name = "type_string", labelResId = R.string.out_sensor_type_string_label)
    public final String getTypeString() {
        return this.typeString;
    }

    @TaskerOutputVariable(name = "vendor", labelResId = R.string.out_sensor_vendor_label)
    public final String getVendor() {
        return this.vendor;
    }

    @TaskerOutputVariable(name = "mode", labelResId = R.string.out_sensor_mode_label)
    public final String getMode() {
        return this.mode;
    }

    /**
     * Exposed under the variable name is_wake_up, even though the getter is named getWakeUp.
     */
    @TaskerOutputVariable(name = "is_wake_up", labelResId = R.string.out_sensor_wake_up_label)
    public final boolean getWakeUp() {
        return this.wakeUp;
    }

    @TaskerOutputVariable(name = "power", labelResId = R.string.out_sensor_power_label)
    public final float getPower() {
        return this.power;
    }

    @TaskerOutputVariable(name = "resolution", labelResId = R.string.out_sensor_resolution_label)
    public final float getResolution() {
        return this.resolution;
    }

    @TaskerOutputVariable(name = "max_range", labelResId = R.string.out_sensor_max_range_label)
    public final float getMaxRange() {
        return this.maxRange;
    }
}
