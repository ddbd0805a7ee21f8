/*
 * Defines two toggle states: Start at position 0 and Stop at position 1.
 */
package com.fenvolia.taskerm.action.display;

public enum DisplayToggle {
    Start,
    Stop
}
