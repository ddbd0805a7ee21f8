/*
 * Carries a recognized transcription as a single string, tagged for output under the "stt" prefix
 * with the name "transcription". The value is stored as given and may be null.
 */
package com.fenvolia.taskerm.google.speechtotext;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(varPrefix = "stt")
public final class OutputRecognize {
    private final String transcription;

    public OutputRecognize(String transcription) {
        this.transcription = transcription;
    }

    @TaskerOutputVariable(htmlLabelResId = 2131168192, labelResId = 2131168191, name = "transcription")
    public final String getTranscription() {
        return this.transcription;
    }
}
