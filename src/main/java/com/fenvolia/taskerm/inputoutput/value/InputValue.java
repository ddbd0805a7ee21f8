/*
 * Base for values that resolve against a task object; isArray tells callers whether resolve yields
 * an array.
 */
package com.fenvolia.taskerm.inputoutput.value;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class InputValue {
    private InputValue() {
    }

    public InputValue(DefaultConstructorMarker marker) {
        this();
    }

    public abstract boolean isArray();

    public abstract Object resolve(Object task);
}
