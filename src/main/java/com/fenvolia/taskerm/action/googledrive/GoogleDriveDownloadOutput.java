/*
 * Output object holding a list of local paths under the prefix "gd" and the name "local_paths".
 * The no-argument constructor passes mask 1, so a new instance starts with a zero-length array
 * rather than null.
 */
package com.fenvolia.taskerm.action.googledrive;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

import kotlin.jvm.internal.DefaultConstructorMarker;

@TaskerOutputObject(varPrefix = "gd")
public final class GoogleDriveDownloadOutput {
    private String[] localPaths;

    public GoogleDriveDownloadOutput() {
        this(null, 1, null);
    }

    /**
     * Stores the array as given, so null is possible through this constructor even though the
     * default is empty.
     */
    public GoogleDriveDownloadOutput(String[] localPaths) {
        this.localPaths = localPaths;
    }

    // Bit 0 of mask selects an empty path list.
    public GoogleDriveDownloadOutput(String[] localPaths, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? new String[0] : localPaths);
    }

    @TaskerOutputVariable(htmlLabelResId = 2131166359, labelResId = 2131166358, name = "local_paths")
    public final String[] getLocalPaths() {
        return this.localPaths;
    }

    public final void setLocalPaths(String[] localPaths) {
        this.localPaths = localPaths;
    }
}
