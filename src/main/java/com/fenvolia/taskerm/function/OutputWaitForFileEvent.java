/*
 * Immutable result of a file-event wait: holds the path string passed in and exposes it as output
 * variable path under the prefix fe.
 */
package com.fenvolia.taskerm.function;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

import net.ixletro.android.taskerm.R;

@TaskerOutputObject(varPrefix = "fe")
public final class OutputWaitForFileEvent  {
    private final String path;

    public OutputWaitForFileEvent(String path) {
        this.path = path;
    }

    @TaskerOutputVariable(labelResId = R.string.path, name = "path")
    public final String getPath() {
        return this.path;
    }
}
