/*
 * Immutable crop-hint result: bounds as text plus integer confidence and importance values, each
 * exposed as an output variable.
 */
package com.fenvolia.taskerm.google.vision;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(varPrefix = "cv")
public final class CropHint {
    private final String bounds;
    private final int confidence;
    private final int importanceFraction;

    public CropHint(String bounds, int confidence, int importanceFraction) {
        this.bounds = bounds;
        this.confidence = confidence;
        this.importanceFraction = importanceFraction;
    }

    @TaskerOutputVariable(name = "bounds", labelResId = 2131168133, htmlLabelResId = 2131168134)
    public final String getBounds() {
        return bounds;
    }

    /**
     * Reuses the score getters' HTML label id, so confidence shares their description.
     */
    @TaskerOutputVariable(name = "confidence", labelResId = 2131168138, htmlLabelResId = 2131168167)
    public final int getConfidence() {
        return confidence;
    }

    /**
     * Published under the name percentage, the same name Color uses for pixel share, with its own
     * HTML label id.
     */
    @TaskerOutputVariable(name = "percentage", labelResId = 2131168160, htmlLabelResId = 2131168161)
    public final int getImportanceFraction() {
        return importanceFraction;
    }


}
