/*
 * Holds string constants used as preference keys, grouped in the nested class S.
 */
package net.ixletro.android.taskerm;

/**
 * Preference keys used from the Kotlin helpers.
 */
public class Keys {
    /** Keys of the state preferences. */
    public static class S {
        public static final String idtKey = "idt";
        public static final String VALIDATED_DATE_GOOGLE_PLAY = "vdgp";
    }
}
