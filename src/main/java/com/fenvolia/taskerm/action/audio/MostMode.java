/*
 * Declares two constants, time and opened, in that order.
 */
package com.fenvolia.taskerm.action.audio;

public enum  MostMode {
    time, opened
}
