/*
 * Supplies the variables that theme colours expand against; both the default and the current set
 * are one shared static Bundle.
 */
package net.ixletro.android.taskerm;

import android.os.Bundle;

/**
 * The variables that colours drawn by the theme, not by an element's own scene, expand against:
 * no local variables, so only global ones take a value.
 */
public class ThemeConfig {

    /**
     * One instance for the whole process, so anything put into the returned Bundle is seen by
     * every later caller.
     */
    private static final Bundle defaultVariables = new Bundle();

    public static Bundle getDefaultVariables() {
        return defaultVariables;
    }

    /** The variables of the theme now in use. */
    public static Bundle getCurrent() {
        return getDefaultVariables();
    }
}
