/*
 * Base for weighted input specs. Subclasses supply label(), and getLabel appends the weight in
 * brackets, so label x with weight 1.0 becomes x[1.0].
 */
package com.fenvolia.taskerm.action.input;

import com.fenvolia.taskerm.helper.LabelProvider;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class InputSpec implements LabelProvider {
    private final float weight;

    @Override
    public String getLabel() {
        return label() + "[" + this.weight + "]";
    }

    public abstract String label();

    public InputSpec(float f) {
        this.weight = f;
    }

    // Default-arguments constructor: bit 1 in i selects the default weight of 1
    public InputSpec(float f, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? 1.0f : f);
    }
}
