/*
 * An InputValue that holds a fixed string or array, and resolve returns it unchanged whatever task
 * is passed. isArray is computed once from the runtime class: a null string reports false and an
 * Object[] reports true.
 */
package com.fenvolia.taskerm.inputoutput.value;

public final class ConstantValue extends InputValue {
    private final Object value;
    private final boolean valueIsArray;

    private ConstantValue(Object value) {
        super(null);
        this.value = value;
        this.valueIsArray = this.value == null ? false : this.value.getClass().isArray();
    }

    public ConstantValue(String text) {
        this((Object) text);
    }

    public ConstantValue(Object[] values) {
        this((Object) values);
    }

    @Override
    public Object resolve(Object task) {
        return this.value;
    }

    @Override
    public boolean isArray() {
        return this.valueIsArray;
    }
}
