/*
 * Input for toggle actions, with a ToggleMode at argument index 0 and the output class at index 1.
 * In the mask constructor, bit 1 replaces toggle with ToggleMode.Off and bit 2 replaces the output
 * class with NewStateOutput.
 */
package com.fenvolia.taskerm.action;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import com.fenvolia.taskerm.annotations.ApiMethod;
import com.fenvolia.taskerm.inputoutput.ToggleMode;

import kotlin.jvm.internal.DefaultConstructorMarker;

@ApiMethod
public final class ToggleState {

    @InputOutputArg(getIndex = 1)
    private Class<NewStateOutput> outputClass;

    @InputOutputArg(getIndex = 0)
    private ToggleMode toggle;

    public final Class<NewStateOutput> getOutputClass() {
        return outputClass;
    }

    public final void setOutputClass(Class<NewStateOutput> outputClass) {
        this.outputClass = outputClass;
    }


    public ToggleState(ToggleMode toggle, Class<NewStateOutput> outputClass) {
        this.toggle = toggle;
        this.outputClass = outputClass;
    }

    public ToggleState(ToggleMode toggle, Class outputClass, int mask, DefaultConstructorMarker marker) {
        // Mask 3 sets both bits, so the no-argument constructor and createDefaultState get Off and
        // NewStateOutput; with mask 0 the given values are kept.
        this((mask & 1) != 0 ? ToggleMode.Off : toggle, (mask & 2) != 0 ? NewStateOutput.class : outputClass);
    }

    public ToggleState() {
        this(null, null, 3, null);
    }

    public final ToggleMode getToggle() {
        return toggle;
    }

    public final void setToggle(ToggleMode toggle) {
        this.toggle = toggle;
    }
}
