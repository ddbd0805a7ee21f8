/*
 * Names the text formats that values can be written into; JSON is the only one.
 */
package net.ixletro.android.taskerm;

/**
 * The form of a text that variable values are put into; in a JSON text each value is escaped.
 */
public class TextFormat {
    public enum Format { JSON }
}
