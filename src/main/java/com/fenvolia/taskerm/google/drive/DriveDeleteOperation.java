/*
 * Delete variant of DriveOperation; it holds no data of its own.
 */
package com.fenvolia.taskerm.google.drive;

public final class DriveDeleteOperation extends DriveOperation {
    public DriveDeleteOperation() {
        super(null);
    }
}
