/*
 * Wraps an int where zero means unset; isSet is true for any non-zero value, negative included.
 */
package com.fenvolia.taskerm.util;

public class NumericValue {
    public NumericValue(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    private final int value;

    public final boolean isSet() {
        return this.value != 0;
    }
}
