/*
 * Pairs an OutputItem name with a value that is either a String or an Object[]. It records the
 * entry's position once an ActionInput adds it.
 */
package com.fenvolia.taskerm.inputoutput.value;

import com.fenvolia.taskerm.inputoutput.OutputItem;

/**
 * One output variable with its value, as an event, state or action hands it on. The variable's
 * name is built from prefix and name as for the declared outputs; an array value is listed with
 * "()" and fills name1, name2 and so on. The index is the output's position in its ActionInput.
 */
public final class VariableOutput extends OutputItem {
    private final Object value;
    /**
     * -1 means not yet placed, and ActionInput.add replaces it with the list position.
     */
    private int index = -1;

    public VariableOutput(String prefix, String name, String value) {
        this(prefix, name, (Object) value, false);
    }

    public VariableOutput(String prefix, String name, Object[] value) {
        this(prefix, name, (Object) value, true);
    }

    private VariableOutput(String prefix, String name, Object value, boolean isArray) {
        // The array flag is stored as OutputItem's function flag, which isArray reads back, and
        // the API range is left fully open.
        super(prefix, name, isArray, -1, Integer.MAX_VALUE, true);
        this.value = value;
    }

    public final Object getValue() {
        return this.value;
    }

    public final boolean isArray() {
        return isFunction();
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }
}
