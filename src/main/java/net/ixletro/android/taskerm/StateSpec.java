/*
 * Passes a state's code, label, category, help name and arguments to HelpArgTable with a block
 * size of five. The intent action and key are accepted but not passed on.
 */
package net.ixletro.android.taskerm;

/**
 * Catalogue entry of a state (see StateNames): code, name, category, an intent action and a key
 * that the states in this program leave unset, help page, then its arguments in blocks of five:
 * type, label, spec, access, required.
 */
public class StateSpec extends HelpArgTable {
    public StateSpec(int code, int labelResId, int category, String intentAction, String key, String helpName,
                     Object... args) {
        super(code, labelResId, category, helpName, 5, args);
    }
}
