/*
 * Carries one matched log line as the event's output, published under the "lc" variable prefix as
 * a single text variable.
 */
package com.fenvolia.taskerm.event.system;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

import net.ixletro.android.taskerm.R;

@TaskerOutputObject(varPrefix = "lc")
public final class OutputLogCatEntry {
    private final String text;

    public OutputLogCatEntry(String text) {
        this.text = text;
    }

    @TaskerOutputVariable(name = "text",labelResId = R.string.text,htmlLabelResId = R.string.word_text)
    public final String getText() {
        return text;
    }
}
