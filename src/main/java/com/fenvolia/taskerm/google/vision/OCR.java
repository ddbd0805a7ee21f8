/*
 * Immutable text-detection result holding the detected text and a second string, both exposed as
 * output variables.
 */
package com.fenvolia.taskerm.google.vision;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(varPrefix = "cv")
public final class OCR {
    private final String value;
    private final String score;

    public OCR(String value, String score) {
        this.value = value;
        this.score = score;
    }

    @TaskerOutputVariable(name = "text", labelResId = 2131168171, htmlLabelResId = 2131168172)
    public final String getValue() {
        return value;
    }

    /**
     * The score field is exposed as the output variable language with the language label ids, so
     * users see its value under that name.
     */
    @TaskerOutputVariable(name = "language", labelResId = 2131168150, htmlLabelResId = 2131168151)
    public final String getScore() {
        return score;
    }


}
