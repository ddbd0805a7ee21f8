/*
 * Carries the ADB Wifi action's text result. It is annotated as an output object with prefix aw
 * whose variable is named output.
 */
package com.fenvolia.taskerm.action.system;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

import kotlin.jvm.internal.Intrinsics;

@TaskerOutputObject(varPrefix = "aw")
public final class OutputADBWifi {
    private final String output;

    @TaskerOutputVariable(
            labelResId = 2131168568, name = "output",
            htmlLabelResId = 2131168489
    )
    public final String getOutput() {
        return this.output;
    }

    public OutputADBWifi(String output) {
        // A null output throws here, so the stored output is never null.
        Intrinsics.checkParameterIsNotNull(output, "output");
        this.output = output;
    }
}
