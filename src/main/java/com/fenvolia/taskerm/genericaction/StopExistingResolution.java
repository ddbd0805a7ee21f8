/*
 * Tells beginAction to end the running action with a MessageError and register the new one.
 */
package com.fenvolia.taskerm.genericaction;

public final class StopExistingResolution extends ConflictResolution {
    public StopExistingResolution() {
        super(null);
    }
}
