/*
 * Holds only an enum whose ordinal is what Settings stores under the clockAlarms key.
 */
package net.ixletro.android.taskerm;

/**
 * When a setting that costs power applies, by the state of the screen (Settings.getClockAlarms).
 */
public class ScreenOffSettings {
    public enum Mode { Never, WhenOff, Always }
}
