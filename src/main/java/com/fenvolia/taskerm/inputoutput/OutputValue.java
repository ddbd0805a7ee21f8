/*
 * Holds the text shown for a declared output variable. The prefix, name, function flag and API
 * range go to OutputItem, while the label and description stay here for the variable lists.
 */
package com.fenvolia.taskerm.inputoutput;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * An output variable with the label and description that the variable lists show for it.
 */
public class OutputValue extends OutputItem {
    private final String label;
    private final String description;

    public OutputValue(String prefix, String name, String label, String description, boolean isFunction, int minApi, int maxApi) {
        super(prefix, name, isFunction, minApi, maxApi, true);
        this.label = label;
        this.description = description;
    }

    /**
     * Defaults overload: bit 16 leaves isFunction false, bit 32 opens minApi to -1 and bit 64
     * maxApi to Integer.MAX_VALUE.
     */
    public OutputValue(String prefix, String name, String label, String description, boolean isFunction, int minApi, int maxApi, int mask, DefaultConstructorMarker marker) {
        // For example, mask 96 (bits 32 and 64) with minApi 21 and maxApi 28 gives minApi -1 and
        // maxApi Integer.MAX_VALUE, while isFunction is kept as passed.
        this(prefix, name, label, description, (mask & 16) != 0 ? false : isFunction,
                (mask & 32) != 0 ? -1 : minApi, (mask & 64) != 0 ? Integer.MAX_VALUE : maxApi);
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getDescription() {
        return this.description;
    }

    /**
     * The variable as a task writes it, for example "%app_name" or "%app_name()" for an array.
     */
    @Override
    public String toString() {
        return "%" + getCallName();
    }
}
