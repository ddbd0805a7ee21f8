package com.fenvolia.taskerm.inputoutput;

/**
 * Both fields are only read here and stay null unless set elsewhere.
 */
public final class OutputEntry {
    private String name;
    private CharSequence value;

    public final String getName() {
        return this.name;
    }

    public final CharSequence getValue() {
        return this.value;
    }
}
