/*
 * Immutable record of one image color result: the color as text, an integer score and the share of
 * pixels as a whole-number percentage, each exposed as an output variable.
 */
package com.fenvolia.taskerm.google.vision;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(varPrefix = "cv")
public final class Color {
    private final String value;
    private final int score;
    private final int pixelFractionPercentage;

    public Color(String value, int score, int pixelFractionPercentage) {
        this.value = value;
        this.score = score;
        this.pixelFractionPercentage = pixelFractionPercentage;
    }

    /**
     * The annotated getters are the values this object exposes; the two ids on each select its
     * label and HTML label, and the score pair here is the same one used on score getters in other
     * result classes.
     */
    @TaskerOutputVariable(name = "color", labelResId = 2131168136, htmlLabelResId = 2131168137)
    public final String getValue() {
        return value;
    }

    @TaskerOutputVariable(name = "score", labelResId = 2131168166, htmlLabelResId = 2131168167)
    public final int getScore() {
        return score;
    }

    /**
     * Exposed as percentage; CropHint uses the same name and label id but a different HTML label
     * id.
     */
    @TaskerOutputVariable(name = "percentage", labelResId = 2131168160, htmlLabelResId = 2131168162)
    public final int getPixelFractionPercentage() {
        return pixelFractionPercentage;
    }
}
