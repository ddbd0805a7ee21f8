/*
 * Holds a do-not-disturb state in mutable fields and exposes each field through an annotated
 * getter as an output variable under the dnd prefix. Only mode is required: the constructor and
 * setMode throw on null, while the other four fields may be null. The arrays are stored and
 * returned as the same references passed in, so later changes a caller makes to them show through
 * this object.
 */
package com.fenvolia.taskerm.action.audio;

import com.fenvolia.taskerm.function.DoNotDisturbCategory;
import com.fenvolia.taskerm.function.DoNotDisturbSenders;
import com.fenvolia.taskerm.function.DoNotDisturbSuppressedEffect;
import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(varPrefix = "dnd")
public final class OutputDoNotDisturb {

    private DoNotDisturbMode mode;
    private DoNotDisturbSenders allowCallers;
    private DoNotDisturbSenders allowMessageSenders;
    private DoNotDisturbCategory[] categories;
    private DoNotDisturbSuppressedEffect[] suppressedEffects;

    public OutputDoNotDisturb(DoNotDisturbMode mode, DoNotDisturbSenders allowCallers, DoNotDisturbSenders allowMessageSenders, DoNotDisturbCategory[] categories, DoNotDisturbSuppressedEffect[] suppressedEffects) {
        // Checked first, so a null mode throws before any field is assigned.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mode, "mode");
        this.mode = mode;
        this.allowCallers = allowCallers;
        this.allowMessageSenders = allowMessageSenders;
        this.categories = categories;
        this.suppressedEffects = suppressedEffects;
    }

    @TaskerOutputVariable(name = "mode", labelResId = 2131167038)
    public final DoNotDisturbMode getMode() {
        return this.mode;
    }
    /**
     * Setters carry no annotation, so only the getters define output variables. Setters change
     * what later getter reads return.
     */
    public final void setMode(DoNotDisturbMode mode) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mode, "<set-?>");
        this.mode = mode;
    }

    @TaskerOutputVariable(name = "allow_callers", labelResId = 2131168453)
    public final DoNotDisturbSenders getAllowCallers() {
        return this.allowCallers;
    }
    public final void setAllowCallers(DoNotDisturbSenders allowCallers) {
        this.allowCallers = allowCallers;
    }

    @TaskerOutputVariable(name = "allow_message_senders", labelResId = 2131168455)
    public final DoNotDisturbSenders getAllowMessageSenders() {
        return this.allowMessageSenders;
    }
    public final void setAllowMessageSenders(DoNotDisturbSenders allowMessageSenders) {
        this.allowMessageSenders = allowMessageSenders;
    }

    @TaskerOutputVariable(name = "categories", labelResId = 2131168454)
    public final DoNotDisturbCategory[] getCategories() {
        // Returns the stored array itself; null and an empty array are kept distinct and neither
        // is replaced.
        return this.categories;
    }

    public final void setCategories(DoNotDisturbCategory[] categories) {
        this.categories = categories;
    }

    @TaskerOutputVariable(name = "suppressed_effects", labelResId = 2131168626)
    public final DoNotDisturbSuppressedEffect[] getSuppressedEffects() {
        // Returns the stored reference directly, which may be null or empty, so callers cannot
        // assume an array is present.
        return this.suppressedEffects;
    }

    public final void setSuppressedEffects(DoNotDisturbSuppressedEffect[] suppressedEffects) {
        this.suppressedEffects = suppressedEffects;
    }
}
