/*
 * Immutable holder of one display name, built by ActionInfoFinder from ActionInfoUtil.getName.
 */
package com.fenvolia.taskerm.globalaction;

/**
 * An action that the accessibility service carries out, by its name.
 */
public class ActionInfo {
    private final String label;

    public ActionInfo(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
