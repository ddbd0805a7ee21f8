/*
 * Wraps an array of DriveMetadataV3 as one group, exposed with the gd output prefix. The array may
 * be null: the no-argument constructor passes mask 1, whose only read bit makes files null.
 */
package com.fenvolia.taskerm.google.drive.io;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.fenvolia.taskerm.inputoutput.TaskerOutputAction;
import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;

@TaskerOutputObject(varPrefix = "gd")
public final class DriveMetadatasV3 {
    private final DriveMetadataV3[] files;

    public DriveMetadatasV3(DriveMetadataV3[] files) {
        this.files = files;
    }

    @TaskerOutputAction
    public final DriveMetadataV3[] getFiles() {
        return this.files;
    }

    // Default-arguments constructor: each set bit in the mask selects the default value
    public DriveMetadatasV3(DriveMetadataV3[] files, int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? (DriveMetadataV3[]) null : files);
    }

    public DriveMetadatasV3() {
        this(null, 1, null);
    }
}
