/*
 * Sets how the list dialog behaves; ListModeHelper uses it to pick the visible args and the output
 * class.
 */
package com.fenvolia.taskerm.action.input;

public enum ListMode {
    Single,
    Multiple
}
