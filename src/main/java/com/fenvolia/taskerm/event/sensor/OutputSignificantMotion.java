/*
 * Output object under the "sm" prefix that declares no output variables.
 */
package com.fenvolia.taskerm.event.sensor;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;

@TaskerOutputObject(varPrefix = "sm")
public final class OutputSignificantMotion {
}
