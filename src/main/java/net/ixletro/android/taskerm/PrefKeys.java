/*
 * Holds string constants only, so changing a value here changes which stored preference is read.
 */
package net.ixletro.android.taskerm;

/**
 * Names of the app's preference files and of keys shared between classes.
 */
public class PrefKeys {
    public static final String PREFS_NAME = "net.ixletro.android.taskerm.prefs";

    /** Keys of the licence check's records. */
    public static class LicenceKeys {
        /** When the licence check first ran without an answer (ms since the epoch). */
        public static final String G_D = "lcGD";
    }
}
