/*
 * Pairs a global variable's name with its value read from TaskerVariables.getStored at
 * construction.
 */
package net.ixletro.android.taskerm;

import android.content.Context;

/**
 * A global variable the user has set: its name and its stored value when it was read.
 */
public class UserVariable {
    private final String name;
    private final String value;

    public UserVariable(Context c, String name) {
        this.name = name;
        // The value is read once here; later changes to the variable are not seen by this object.
        this.value = TaskerVariables.getStored(c, name);
    }

    public String getName() { return name; }
    public String getValue() { return value; }

    @Override
    public String toString() { return name + "=" + value; }
}
