/*
 * Immutable result holder for the shortcut picker: the constructor stores the picked shortcut
 * string, and the annotated getter exposes it as the output variable named shortcut.
 */
package com.fenvolia.taskerm.function;

import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

import net.ixletro.android.taskerm.R;

public final class OutputShortcutDialog  {

    @TaskerOutputVariable(labelResId = R.string.taskshortcut_exported, name = "shortcut")
    public final java.lang.String getShortcutUri() {
        return shortcutUri;
    }

    public OutputShortcutDialog(java.lang.String shortcutUri) {
        this.shortcutUri = shortcutUri;
    }

    private final java.lang.String shortcutUri;
}
