/*
 * Action input that records which class describes the browse-files output. The no-argument
 * constructor goes through the masked one, so the class starts as OutputBrowseFiles, and the
 * setter can replace it later.
 */
package com.fenvolia.taskerm.action.file;

import com.fenvolia.taskerm.helper.settingactions.ActionInput;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class OutputBrowseFilesParams extends ActionInput {
    private Class<OutputBrowseFiles> outputClass;

    public OutputBrowseFilesParams() {
        // Mask 1 sets bit 0, so the null argument is dropped and OutputBrowseFiles.class is
        // stored.
        this(null, 1, null);
    }

    public OutputBrowseFilesParams(Class<OutputBrowseFiles> outputClass) {
        this.outputClass = outputClass;
    }

    // Bit 0 of mask selects the default output class.
    public OutputBrowseFilesParams(Class outputClass, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? OutputBrowseFiles.class : outputClass);
    }

    public final Class<OutputBrowseFiles> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<OutputBrowseFiles> outputClass) {
        this.outputClass = outputClass;
    }
}
