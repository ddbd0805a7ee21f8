/*
 * Output object that exposes a dialog's button label as the "button" variable under the "td"
 * prefix; the label is fixed at construction.
 */
package com.fenvolia.taskerm.action.input;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(varPrefix = "td")
public final class OutputDialogText {
    private final String buttonLabel;

    public OutputDialogText(String buttonLabel) {
        this.buttonLabel = buttonLabel;
    }

    @TaskerOutputVariable(labelResId = 2131166831, htmlLabelResId = 2131168499, name = "button")
    public final String getButtonLabel() {
        return this.buttonLabel;
    }
}
