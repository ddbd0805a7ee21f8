/*
 * Input spec naming a task. label() gives task(name) and toString gives Task: name, so new
 * TaskInput("t").getLabel() returns task(t)[1.0].
 */
package com.fenvolia.taskerm.action.input;

public final class TaskInput extends InputSpec {
    private final String task;
    private final String label;

    public TaskInput(String task2) {
        super(0.0F, 1, null);
        this.task = task2;
        this.label = "task(" + this.task + ")";
    }

    public String toString() {
        return "Task: " + this.task;
    }

    public String label() {
        return this.label;
    }
}
