/*
 * Immutable result of a single voice capture. It exposes the heard text and an integer confidence
 * as the output variables "heard" and "confidence" under the "gv" prefix, and both values are set
 * only through the constructor.
 */
package com.fenvolia.taskerm.action.input;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(varPrefix = "gv")
public final class OutputGetVoiceSingle {
    private final int confidence;
    private final String heard;

    public OutputGetVoiceSingle(String heard, int confidence) {
        this.heard = heard;
        this.confidence = confidence;
    }

    @TaskerOutputVariable(labelResId = 2131168652, htmlLabelResId = 2131168534, name = "heard")
    public final String getHeard() {
        return this.heard;
    }

    @TaskerOutputVariable(labelResId = 2131168138, htmlLabelResId = 2131168167, name = "confidence")
    public final int getConfidence() {
        return this.confidence;
    }
}
