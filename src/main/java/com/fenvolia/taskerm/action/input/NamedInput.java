/*
 * Input spec identified by a bare name. label() and toString() return the name as given, so new
 * NamedInput("n").getLabel() yields n[1.0].
 */
package com.fenvolia.taskerm.action.input;

public final class NamedInput extends InputSpec {
    private final String name;
    private final String label;

    public NamedInput(String name2) {
        super(0.0F, 1, null);
        this.name = name2;
        this.label = this.name;
    }

    public String label() {
        return this.label;
    }

    public String toString() {
        return label();
    }
}
