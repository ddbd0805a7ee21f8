/*
 * Output object with prefix na that declares no output variables.
 */
package com.fenvolia.taskerm.action.system;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;

@TaskerOutputObject(varPrefix = "na")
public final class OutputShortcut {
}
