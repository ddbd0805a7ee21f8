/*
 * Holds the settings key for the default input method, assigned once in a static initializer.
 */
package com.fenvolia.taskerm.securesettings;

public final class InputMethodSettings {
    private static final String defaultInputMethod;

    public static final String getDefaultInputMethod() {
        return defaultInputMethod;
    }

    static {
        defaultInputMethod = "default_input_method";
    }
}
