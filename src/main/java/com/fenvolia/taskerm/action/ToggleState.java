package com.fenvolia.taskerm.action;

import com.fenvolia.taskerm.annotations.ApiMethod;
import com.fenvolia.taskerm.inputoutput.ToggleValue;

import kotlin.jvm.internal.DefaultConstructorMarker;

@ApiMethod
public final class ToggleState {

    private Class<NewStateOutput> outputClass;

    private ToggleValue toggle;

    public final Class<NewStateOutput> getOutputClass() {
        return outputClass;
    }

    public final void setOutputClass(Class<NewStateOutput> outputClass) {
        this.outputClass = outputClass;
    }


    public ToggleState(ToggleValue toggle, Class<NewStateOutput> outputClass) {
        this.toggle = toggle;
        this.outputClass = outputClass;
    }

    public ToggleState(ToggleValue toggle, Class outputClass, int mask, DefaultConstructorMarker marker) {
        // Bit 1 defaults the toggle to Off and bit 2 defaults the output class to NewStateOutput;
        // the marker is ignored.
        this((mask & 1) != 0 ? ToggleValue.Off : toggle, (mask & 2) != 0 ? NewStateOutput.class : outputClass);
    }

    public ToggleState() {
        // Mask 3 selects both defaults.
        this(null, null, 3, null);
    }

    public final ToggleValue getToggle() {
        return toggle;
    }

    public final void setToggle(ToggleValue toggle) {
        this.toggle = toggle;
    }
}
