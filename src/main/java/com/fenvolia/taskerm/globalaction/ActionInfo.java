package com.fenvolia.taskerm.globalaction;

/**
 * An action that the accessibility service carries out: its code and name.
 */
public class ActionInfo {
    private final int code;
    private final String label;

    public ActionInfo(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
