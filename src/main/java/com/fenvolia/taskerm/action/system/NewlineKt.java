/*
 * Exposes a newline string through a static getter.
 */
package com.fenvolia.taskerm.action.system;

public final class NewlineKt {
    private static final String newline() {
        return "\n";
    }

    public static final String getNewline() {
        return newline();
    }
}
