/*
 * Immutable web-detection label holding only its text, exposed under the same label name and ids
 * that Label uses.
 */
package com.fenvolia.taskerm.google.vision;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(varPrefix = "cv")
public final class WebDetectionLabel {
    private final String value;

    public WebDetectionLabel(String value) {
        this.value = value;
    }

    @TaskerOutputVariable(name = "label", labelResId = 2131168146, htmlLabelResId = 2131168147)
    public final String getValue() {
        return value;
    }


}
