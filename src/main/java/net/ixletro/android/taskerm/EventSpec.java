package net.ixletro.android.taskerm;

/**
 * Plain holder of an event code, with an optional label, handling Action and constraint Task.
 */
public class EventSpec {
    int code;
    String label = null;
    Action handler = null;
    Task filterTask = null;

    public EventSpec(int logicalEventCode) {
        code = logicalEventCode;
    }

    public EventSpec(int logicalEventCode, Action handlingAction, Task constraint) {
        code = logicalEventCode;
        handler = handlingAction;
        filterTask = constraint;
    }
}
