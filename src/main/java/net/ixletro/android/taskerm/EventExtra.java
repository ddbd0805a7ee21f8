/*
 * Holds one name and value pair and copies it into a task's variable bundle only when the value is
 * set; the int constructor stores the number as decimal text, so 7 becomes "7".
 */
package net.ixletro.android.taskerm;

import android.os.Bundle;

/**
 * A local variable (name and value) that a scene element hands to the task it runs for an event,
 * such as %new_val. A null value means the variable is not set.
 */
public class EventExtra {
    private final String name;
    private final String value;

    public EventExtra(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public EventExtra(String name, int value) {
        this(name, Integer.toString(value));
    }

    public String getName() { return name; }
    public String getValue() { return value; }
    public boolean hasValue() { return value != null; }

    /** Puts the variable into the task's local variables when it has a value. */
    public void putInto(Bundle vars) {
        if (value != null) vars.putString(name, value);
    }
}
