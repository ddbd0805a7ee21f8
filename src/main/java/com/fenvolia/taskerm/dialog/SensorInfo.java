/*
 * Value object that pairs an Android Sensor with a string. Equality and hashing cover both fields,
 * so pairs with the same sensor and string compare equal and hash alike.
 */
package com.fenvolia.taskerm.dialog;

import android.hardware.Sensor;

import kotlin.jvm.internal.Intrinsics;

public final class SensorInfo {

    private final Sensor sensor;
    private final String sensorString;

    public final String getSensorString() {
        return this.sensorString;
    }

    public final Sensor getSensor() {
        return this.sensor;
    }

    /**
     * Returns the same field as getSensorString.
     */
    public final String getSensorLabel() {
        return this.sensorString;
    }

    @Override
    public String toString() {
        return "ResultPickSensor(sensor=" + this.sensor + ", sensorString=" + this.sensorString + ")";
    }

    @Override
    public int hashCode() {
        // A null field counts as 0 in the hash.
        final Sensor sensor = this.sensor;
        int n = 0;
        int hashCode;
        if (sensor != null) {
            hashCode = sensor.hashCode();
        } else {
            hashCode = 0;
        }
        final String sensorString = this.sensorString;
        if (sensorString != null) {
            n = sensorString.hashCode();
        }

        // The hash is 31 * sensorHash + stringHash; for example, hashes 2 and 5 give 67. Since
        // equals uses the same two fields, equal objects get equal hashes.
        return (hashCode * 31 + n);
    }

    @Override
    public boolean equals(final Object o) {
        if (this != o) {
            if (o instanceof SensorInfo) {
                final SensorInfo sensorInfo = (SensorInfo) o;
                // areEqual compares with equals and treats two nulls as equal.
                if (Intrinsics.areEqual(this.sensor, sensorInfo.sensor) && Intrinsics.areEqual((Object) this.sensorString, (Object) sensorInfo.sensorString)) {
                    return true;
                }
            }

            return false;

        }
        return true;

    }

    public SensorInfo(final Sensor sensor, final String sensorLabel) {
        Intrinsics.checkNotNullParameter(sensor, "sensor");
        Intrinsics.checkNotNullParameter(sensorLabel, "sensorString");
        this.sensor = sensor;

        this.sensorString = sensorLabel;
    }


}
