/*
 * Holds a file-name array as one output object; the annotations give it the prefix "bf" and a
 * single variable "files", read through getFiles.
 */
package com.fenvolia.taskerm.action.file;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(varPrefix = "bf")
public final class OutputBrowseFiles {
    private final String[] files;

    public OutputBrowseFiles(String[] files) {
        this.files = files;
    }

    @TaskerOutputVariable(labelResId = 2131166920, name = "files")
    public final String[] getFiles() {
        return this.files;
    }
}
