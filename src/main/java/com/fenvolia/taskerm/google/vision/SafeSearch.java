/*
 * Immutable content-rating result with five integer values (adult, spoof, medical, violence,
 * racy), each exposed as an output variable.
 */
package com.fenvolia.taskerm.google.vision;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(varPrefix = "cv")
public final class SafeSearch {
    private final int adult;

    /**
     * All five parameters are int in the fixed order adult, spoof, medical, violence, racy;
     * swapping two still compiles, so callers must follow this order.
     */
    public SafeSearch(int adult, int spoof, int medical, int violence, int racy) {


        this.adult = adult;
        this.spoof = spoof;
        this.medical = medical;
        this.violence = violence;
        this.racy = racy;
    }

    /**
     * Fields are declared around the getters, but all are final and set only in the constructor.
     */
    private final int spoof;
    private final int medical;

    /**
     * All five getters share one HTML label id, so they share a description while each keeps its
     * own label.
     */
    @TaskerOutputVariable(name = "adult", labelResId = 2131168130, htmlLabelResId = 2131168165)
    public final int getAdult() {
        return adult;
    }

    @TaskerOutputVariable(name = "spoof", labelResId = 2131168169, htmlLabelResId = 2131168165)
    public final int getSpoof() {
        return spoof;
    }

    @TaskerOutputVariable(name = "medical", labelResId = 2131168157, htmlLabelResId = 2131168165)
    public final int getMedical() {
        return medical;
    }

    @TaskerOutputVariable(name = "violence", labelResId = 2131168178, htmlLabelResId = 2131168165)
    public final int getViolence() {
        return violence;
    }

    @TaskerOutputVariable(name = "racy", labelResId = 2131168163, htmlLabelResId = 2131168165)
    public final int getRacy() {
        return racy;
    }

    private final int violence;
    private final int racy;


}
