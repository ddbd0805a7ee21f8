/*
 * Inputs holding a shortcut URI string at index 1 and the output class OutputShortcut at index 0,
 * which has no output variables.
 */
package com.fenvolia.taskerm.action.system;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ShortcutArgs {
    @InputOutputArg(getIndex = 1)
    private String shortcutUri;
    @InputOutputArg(getIndex = 0)
    private Class<OutputShortcut> outputClass;

    public final String getShortcutUri() {
        return this.shortcutUri;
    }

    public final void setShortcutUri(String shortcutUri) {
        this.shortcutUri = shortcutUri;
    }

    public final Class<OutputShortcut> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<OutputShortcut> outputClass) {
        this.outputClass = outputClass;
    }

    public ShortcutArgs(String shortcutUri, Class<OutputShortcut> outputClass) {
        this.shortcutUri = shortcutUri;
        this.outputClass = outputClass;
    }

    // Each set bit in mask makes the matching argument fall back to its default.
    public ShortcutArgs(String shortcutUri, Class outputClass, int mask, DefaultConstructorMarker marker) {
        // Bit 1 nulls shortcutUri; bit 2 puts OutputShortcut.class in place of outputClass.
        this((mask & 1) != 0 ? null : shortcutUri,
                (mask & 2) != 0 ? OutputShortcut.class : outputClass);
    }

    public ShortcutArgs() {
        // Mask 3 sets both bits, giving a null URI and OutputShortcut.class as the output class.
        this(null, null, 3, null);
    }

}
