/*
 * Immutable result of a toggle run that carries the state after the run and publishes it as the
 * output variable new_state through its annotated getter.
 */
package com.fenvolia.taskerm.action;

import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

public final class NewStateOutput {
    public NewStateOutput(boolean newState) {
        this.newState = newState;
    }

    @TaskerOutputVariable(htmlLabelResId = 2131167929, labelResId = 2131167928, name = "new_state")
    public final boolean getNewState() {
        return newState;
    }

    private final boolean newState;

}
