/*
 * Maps each kind of help page to a short fixed key through an enum. getHelpKey returns the key
 * given at construction.
 */
package net.ixletro.android.taskerm;

/**
 * Kinds of help pages: actions, events and states each keep theirs in a folder of its own key.
 */
public class ArgumentHelp {
    public enum Type {
        Action("ah"),
        Event("eh"),
        State("sh");

        private final String helpKey;

        Type(String helpKey) {
            this.helpKey = helpKey;
        }

        public String getHelpKey() {
            return helpKey;
        }
    }
}
