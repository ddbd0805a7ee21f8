/*
 * Maps each of the two file modes to a spaces name that DriveApi.helper supplies when the enum
 * initializes; if either call gives null, the constructor's check throws.
 */
package com.fenvolia.taskerm.google.drive;

import kotlin.jvm.internal.Intrinsics;

public enum DriveFileMode {
    Normal(DriveApi.helper.getDriveSpace()),
    AppData(DriveApi.helper.getAppDataSpace());

    private final String spacesName;

    DriveFileMode(String spacesName) {
        Intrinsics.checkNotNullParameter(spacesName, "spacesName");
        this.spacesName = spacesName;
    }

    public final String getSpacesName() {
        return this.spacesName;
    }
}
