/*
 * Modifier keys, each with an optional integer code; Shift, Control and Alt carry fixed codes,
 * while Long has none, so getKeyCode returns null for it.
 */
package com.fenvolia.taskerm.keyboard;

public enum ModifierKey {
    Shift(1),
    Control(4096),
    Alt(2),
    Long(null);
    
    private final Integer keyCode;

    private ModifierKey(Integer keyCode) {
        this.keyCode = keyCode;
    }

    public final Integer getKeyCode() {
        return this.keyCode;
    }
}
