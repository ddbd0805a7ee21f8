/*
 * Download variant of DriveOperation; it holds no data of its own.
 */
package com.fenvolia.taskerm.google.drive;

public final class DriveDownloadOperation extends DriveOperation {
    public DriveDownloadOperation() {
        super(null);
    }
}
