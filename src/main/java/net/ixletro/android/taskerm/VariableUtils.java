/*
 * Names the intent extras through which a host and a plugin pass variable names, the plugin's
 * variables bundle and the host's capability bits, and gives small static helpers to write and
 * read them. PluginIntentHelper also keeps one process-wide flags value: applyFlags sets it and
 * getAppliedFlags reads it back.
 */
package net.ixletro.android.taskerm;

import android.content.Intent;
import android.os.Bundle;

import java.util.regex.Pattern;

/**
 * The variable side of the plugin protocol: the extras in which the host and a plugin exchange
 * the variables the plugin sets and the host's capabilities.
 */
public class VariableUtils {
    public static final String EXTRA_RELEVANT_VARIABLES = "net.ixletro.android.tasker.RELEVANT_VARIABLES";
    public static final String EXTRA_VARIABLES = "net.ixletro.android.tasker.extras.VARIABLES";
    public static final String EXTRA_HOST_CAPABILITIES = "net.ixletro.android.tasker.extras.HOST_CAPABILITIES";

    /**
     * A percent sign, then a letter, then letters, digits or underscores: "%my_var2" matches,
     * while "%2var", "%" and "my_var" don't.
     */
    private static final Pattern VALID_NAME = Pattern.compile("^%[a-zA-Z][a-zA-Z0-9_]*$");

    public static boolean isValidVariableName(String name) {
        // Null gives false rather than a NullPointerException, and the regex alone already rejects
        // a lone "%".
        return name != null && name.length() > 1 && VALID_NAME.matcher(name).matches();
    }

    public static void setRelevantVariables(Intent intent, String[] names) {
        intent.putExtra(EXTRA_RELEVANT_VARIABLES, names);
    }

    public static String[] getRelevantVariables(Bundle b) {
        return b == null ? null : b.getStringArray(EXTRA_RELEVANT_VARIABLES);
    }

    public static class PluginIntentHelper {
        /**
         * Static, so every caller shares it and the last applyFlags call wins for the rest of the
         * process.
         */
        private static int appliedFlags = 0;

        public static void addCapabilities(Intent intent, int capabilities) {
            intent.putExtra(EXTRA_HOST_CAPABILITIES, capabilities);
        }

        /** The variables bundle inside a plugin's result extras, or null. */
        public static Bundle getVariablesBundle(Bundle extras) {
            return extras == null ? null : extras.getBundle(EXTRA_VARIABLES);
        }

        /** Records the flags of the plugin configuration being edited. */
        public static void applyFlags(int flags) { appliedFlags = flags; }
        public static int getAppliedFlags() { return appliedFlags; }
    }
}
