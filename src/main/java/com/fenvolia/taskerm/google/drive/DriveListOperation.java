/*
 * Listing variant of DriveOperation; it holds no data of its own.
 */
package com.fenvolia.taskerm.google.drive;

public final class DriveListOperation extends DriveOperation {
   public DriveListOperation() {
        super(null);
    }
}
