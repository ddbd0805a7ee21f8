/*
 * Holds one logcat event's configuration: optional component and filter texts, an optional grep
 * flag, and the output class, each tagged with the argument index it maps to. getAreAllFiltersNull
 * lets the editor tell whether any matching text was set.
 */
package com.fenvolia.taskerm.event.system;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LogCatInput {
    @InputOutputArg(getIndex = 1)
    private String component;
    @InputOutputArg(getIndex = 2)
    private String filter;
    @InputOutputArg(getIndex = 3)
    private Boolean grepForFilter;
    @InputOutputArg(getIndex = 0)
    private Class<OutputLogCatEntry> outputClass;


    public LogCatInput(String component, String filter, Boolean grepForFilter, Class<OutputLogCatEntry> outputClass) {
        this.component = component;
        this.filter = filter;
        this.grepForFilter = grepForFilter;
        this.outputClass = outputClass;
    }

    /**
     * Each mask bit selects a default: bit 1 nulls the component, 2 the filter, 4 the grep flag,
     * and 8 forces OutputLogCatEntry as output class. For example, mask 8 keeps the given texts
     * but replaces the class, and mask 15 resets all four.
     */
    public LogCatInput(String component, String filter, Boolean grepForFilter, Class outputClass, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : component, (mask & 2) != 0 ? null : filter, (mask & 4) != 0 ? null : grepForFilter, (mask & 8) != 0 ? OutputLogCatEntry.class : outputClass);
    }

    public LogCatInput() {
        this(null, null, null, null, 15, null);
    }

    public final String getComponent() {
        return this.component;
    }

    public final void setComponent(String component) {
        this.component = component;
    }

    public final String getFilter() {
        return this.filter;
    }

    public final void setFilter(String filter) {
        this.filter = filter;
    }

    public final Boolean getGrepForFilter() {
        return this.grepForFilter;
    }

    public final void setGrepForFilter(Boolean grepForFilter) {
        this.grepForFilter = grepForFilter;
    }

    public final Class<OutputLogCatEntry> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<OutputLogCatEntry> outputClass) {
        this.outputClass = outputClass;
    }

    /**
     * True only when both component and filter are null or empty; the grep flag and output class
     * are ignored. For example, component "" with filter null gives true, while component "Foo"
     * gives false.
     */
    public final boolean getAreAllFiltersNull() {
        boolean allNull = false;
        CharSequence componentText = (CharSequence) this.component;
        if (componentText == null || componentText.length() == 0) {
            CharSequence filterText = (CharSequence) this.filter;
            if (filterText == null || filterText.length() == 0) {
                allNull = true;
            }
        }
        return allNull;
    }
}
