/*
 * Gives every argument type shared text, number and package-update behaviour on top of its packed
 * form. Subclasses supply the text through getText or toString and, where they hold apps,
 * removeUninstalled; updatePackages records that result for isChanged.
 */
package net.ixletro.android.taskerm;

import android.content.pm.PackageManager;

/**
 * The base of the argument classes that actions, states, events and scene elements hold in their
 * indexed slots (IntParam, TextParam, AppArg, BooleanValue, ActionIcon, FlagParam, SceneParam).
 * Each packs itself into a PackedObject under its own type name.
 */
public abstract class ElementParam implements Describable {

    /**
     * Only updatePackages sets this, so it tells about the latest update alone.
     */
    private boolean changed = false;

    /** The packed form of this argument, as it is stored at an argument key. */
    public PackedObject packAt(int flags) {
        return toPackedObject(flags);
    }

    /** The argument's value as text: a text argument's text, an int argument's number or variable. */
    public String getText() {
        return toString();
    }

    public String getStringValue() {
        return getText();
    }

    public String getString() {
        return getText();
    }

    /** The value as a number: an int argument's own, otherwise the text read as a whole number (0 if it is none). */
    public int getIntValue() {
        // Example: " 42 " trims to 42; "4.5", "%n" or null give 0, the same as a real zero.
        String text = getText();
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Drops the apps that are no longer installed; true if any was dropped. Only app arguments hold apps. */
    public boolean removeUninstalled(PackageManager pm) {
        return false;
    }

    /**
     * Brings the argument up to date with the installed packages (argIndex of the event or action
     * code); isChanged tells afterwards whether that changed it.
     */
    public void updatePackages(PackageManager pm, TaskerDataStore data, int code, int argIndex) {
        // Overwrites rather than adds to the flag, so a later call forgets an earlier change; a
        // type that keeps the default removeUninstalled always records false.
        changed = removeUninstalled(pm);
    }

    public boolean isChanged() {
        return changed;
    }
}
