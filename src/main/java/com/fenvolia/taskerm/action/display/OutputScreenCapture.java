/*
 * Carries the screen-capture result as an output object with variable prefix "sc". The annotated
 * getFile exposes the file string under the variable name "file".
 */
package com.fenvolia.taskerm.action.display;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

import net.ixletro.android.taskerm.R;

@TaskerOutputObject(varPrefix = "sc")
public final class OutputScreenCapture {
    public OutputScreenCapture(String file) {
        this.file = file;
    }

    private String file;

    @TaskerOutputVariable(labelResId = R.string.label_screen_capture_file, name = "file", htmlLabelResId = R.string.label_screen_capture_file_html)
    public final String getFile() {
        return this.file;
    }

    public final void setFile(String value) {
        this.file = value;
    }
}
