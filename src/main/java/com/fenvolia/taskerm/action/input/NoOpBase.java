package com.fenvolia.taskerm.action.input;

/**
 * Empty, non-final class with no members. It can be extended but carries no state.
 */
public class NoOpBase {
}
