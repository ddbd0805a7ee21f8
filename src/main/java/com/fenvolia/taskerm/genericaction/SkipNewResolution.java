/*
 * Tells beginAction to leave the running action alone and reject the new one.
 */
package com.fenvolia.taskerm.genericaction;

public final class SkipNewResolution extends ConflictResolution {
    public SkipNewResolution() {
        super(null);
    }
}
