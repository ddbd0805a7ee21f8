package com.fenvolia.taskerm.action.input;

/**
 * Empty final class with no members. It holds no state and cannot be subclassed.
 */
public final class NoOpHolder {
}
