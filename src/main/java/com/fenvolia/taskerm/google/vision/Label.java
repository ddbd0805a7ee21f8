/*
 * Immutable label result holding its text and an integer score, both exposed as output variables.
 */
package com.fenvolia.taskerm.google.vision;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(varPrefix = "cv")
public final class Label {
    private final String value;
    private final int score;

    public Label(String value, int score) {
        this.value = value;
        this.score = score;
    }

    /**
     * Shares the name label and both ids with ObjectLocalization and WebDetectionLabel, so all
     * three show the same label text.
     */
    @TaskerOutputVariable(name = "label", labelResId = 2131168146, htmlLabelResId = 2131168147)
    public final String getValue() {
        return value;
    }

    @TaskerOutputVariable(name = "score", labelResId = 2131168166, htmlLabelResId = 2131168167)
    public final int getScore() {
        return score;
    }


}
