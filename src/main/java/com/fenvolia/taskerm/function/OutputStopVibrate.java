/*
 * Empty output type; the annotation only assigns the variable prefix sv.
 */
package com.fenvolia.taskerm.function;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;

@TaskerOutputObject(varPrefix = "sv")
public final class OutputStopVibrate {
}
