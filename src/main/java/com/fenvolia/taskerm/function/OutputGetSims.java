/*
 * Result listing the SIM card names as an array, published as the names variable under the sim
 * prefix declared on the class.
 */
package com.fenvolia.taskerm.function;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(varPrefix = "sim")
public final class OutputGetSims {

    private final String[] name;

    public OutputGetSims(String[] name) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        this.name = name;
    }

    @TaskerOutputVariable(name = "names", labelResId = 2131167041)
    public final String[] getName() {
        return name;
    }
}
