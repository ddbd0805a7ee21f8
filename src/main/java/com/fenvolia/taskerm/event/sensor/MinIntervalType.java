/*
 * Modes for applying the minimum interval; AnySensorInput treats null as None.
 */
package com.fenvolia.taskerm.event.sensor;

public enum MinIntervalType {
    Throttle,
    Sample,
    Debounce,
    Buffer,
    None;
}
