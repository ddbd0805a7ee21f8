package com.fenvolia.taskerm.adb;

/**
 * A command that the ADB command picker lists: it asks the user for what it needs and yields the
 * shell command to run.
 */
public abstract class BaseAction implements ShellAction {
}
