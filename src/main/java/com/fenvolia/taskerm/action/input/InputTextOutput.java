/*
 * Holds the text result of an input. getInputText is annotated as the output variable named input,
 * with its labels given by resource ids.
 */
package com.fenvolia.taskerm.action.input;

import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

public final class InputTextOutput {
    private final String inputText;

    public InputTextOutput(String inputText2) {
        this.inputText = inputText2;
    }

    @TaskerOutputVariable(htmlLabelResId = 2131168094, labelResId = 2131166970, name = "input")
    public final String getInputText() {
        return this.inputText;
    }
}
