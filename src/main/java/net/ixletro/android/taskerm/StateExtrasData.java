/*
 * Holds a condition plugin's last satisfied flag and returned variables. They start as false and
 * an empty Bundle, and a null Bundle is stored as a new empty one.
 */
package net.ixletro.android.taskerm;

import android.os.Bundle;

/**
 * What a condition plugin last reported for a state: its satisfied flag and the variables it
 * returned.
 */
public class StateExtrasData {
    private boolean satisfied = false;
    private Bundle variables = new Bundle();

    public boolean isSatisfied() { return satisfied; }
    public void setSatisfied(boolean s) { satisfied = s; }
    public Bundle getVariables() { return variables; }
    public void setVariables(Bundle b) { variables = b == null ? new Bundle() : b; }
}
