package com.fenvolia.taskerm.util;

/**
 * Marks a lazy value that has not been computed yet, so that a computed null can be told apart.
 */
public final class UninitializedValue {
    public static final UninitializedValue INSTANCE = new UninitializedValue();

    private UninitializedValue() {
    }
}
