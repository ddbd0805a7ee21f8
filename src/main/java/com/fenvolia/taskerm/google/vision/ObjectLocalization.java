/*
 * Immutable located-object result: label text, a boxed score and bounds as text, each exposed as
 * an output variable.
 */
package com.fenvolia.taskerm.google.vision;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(varPrefix = "cv")
public final class ObjectLocalization {
    private final String value;
    /**
     * Boxed Integer, unlike Label's int, so it may be null and callers must check before unboxing.
     */
    private final Integer score;
    private final String bounds;

    public ObjectLocalization(String value, Integer score, String bounds) {
        this.value = value;
        this.score = score;
        this.bounds = bounds;
    }

    @TaskerOutputVariable(name = "label", labelResId = 2131168146, htmlLabelResId = 2131168147)
    public final String getValue() {
        return value;
    }

    @TaskerOutputVariable(name = "score", labelResId = 2131168166, htmlLabelResId = 2131168167)
    public final Integer getScore() {
        return score;
    }

    /**
     * Uses the same bounds name and ids as CropHint.
     */
    @TaskerOutputVariable(name = "bounds", labelResId = 2131168133, htmlLabelResId = 2131168134)
    public final String getBounds() {
        return bounds;
    }


}
