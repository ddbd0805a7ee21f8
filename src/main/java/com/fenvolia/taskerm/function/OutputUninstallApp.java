/*
 * Empty result type returned after an app uninstall finishes without error.
 */
package com.fenvolia.taskerm.function;

public final class OutputUninstallApp  {
}
