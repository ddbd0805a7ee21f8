/*
 * Immutable holder of already-joined task names that renders them as a task button.
 */
package com.fenvolia.taskerm.action.input;

/**
 * A navigation bar button that runs tasks, written as "task(NAMES)"; NAMES holds one task per
 * number of clicks, joined with "=:=". NavigationBarTasks turns it into a key button with the
 * first task's icon when the bar is applied.
 */
public final class TaskNavigationButton {
    private final String taskNames;

    public TaskNavigationButton(String taskNames) {
        this.taskNames = taskNames;
    }

    public String getValue() {
        // Names "a=:=b" give "task(a=:=b)"; the caller must do the joining.
        return "task(" + taskNames + ")";
    }
}
