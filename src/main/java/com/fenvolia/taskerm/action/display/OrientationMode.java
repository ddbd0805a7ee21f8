/*
 * Pairs each rotation choice with two integer codes, read through getOrientationCode and
 * getSensorValue. Off and Portrait share orientation code 0 and differ only in sensor value, so a
 * lookup by orientation code alone cannot tell them apart.
 */
package com.fenvolia.taskerm.action.display;

public enum OrientationMode {
    Off(0, -1),
    Portrait(0, 1),
    PortraitReverse(2, 9),
    Landscape(1, 0),
    LandscapeReverse(3, 8);
    
    private final int orientationCode;
    private final int sensorValue;

    OrientationMode(int orientationCode, int sensorValue) {
        this.orientationCode = orientationCode;
        this.sensorValue = sensorValue;
    }

    public final int getOrientationCode() {
        return this.orientationCode;
    }

    public final int getSensorValue() {
        return this.sensorValue;
    }
}
