package com.fenvolia.taskerm.util;

/**
 * The outcome of a pick: the chosen value, or an error message when nothing could be chosen.
 */
public final class ValueOrError<T> {
    private final T value;
    private final String error;

    public ValueOrError(T value, String error) {
        this.value = value;
        this.error = error;
    }

    public final T getValue() {
        return this.value;
    }

    public final String getError() {
        return this.error;
    }
}
