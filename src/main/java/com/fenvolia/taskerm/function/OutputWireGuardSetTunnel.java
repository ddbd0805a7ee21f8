/*
 * Empty output type with variable prefix sv, the same prefix the stop-vibrate output uses.
 */
package com.fenvolia.taskerm.function;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;

@TaskerOutputObject(varPrefix = "sv")
public final class OutputWireGuardSetTunnel {
}
