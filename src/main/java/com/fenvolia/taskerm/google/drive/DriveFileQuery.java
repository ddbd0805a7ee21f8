/*
 * A GoogleDriveRequest holding a file name and a DriveSpaceConfig; its text form is the name.
 */
package com.fenvolia.taskerm.google.drive;

public final class DriveFileQuery extends GoogleDriveRequest {
    private String name;
    private DriveSpaceConfig spaceConfig;

    public final String getName() {
        return this.name;
    }

    public final DriveSpaceConfig getSpaceConfig() {
        return this.spaceConfig;
    }

    @Override
    public String toString() {
        return this.name;
    }

    protected DriveFileQuery() {
        // Passes false for the superclass flag that the other queries fill from createIfNeeded.
        super(false, null);
    }
}
