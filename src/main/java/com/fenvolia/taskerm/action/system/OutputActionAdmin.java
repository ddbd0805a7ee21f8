/*
 * Output object with prefix aa holding one text value, exposed as the output variable. Unlike
 * OutputADBWifi, its constructor accepts null.
 */
package com.fenvolia.taskerm.action.system;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(varPrefix = "aa")
public final class OutputActionAdmin {
    private final String output;

    @TaskerOutputVariable(name = "output", labelResId = 2131168568)
    public final String getOutput() {
        return this.output;
    }

    public OutputActionAdmin(String output) {
        this.output = output;
    }
}
