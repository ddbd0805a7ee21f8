/*
 * Wraps an array of single voice outputs. getOutputs is marked with TaskerOutputAction and returns
 * the same array reference the constructor received, not a copy.
 */
package com.fenvolia.taskerm.action.input;

import com.fenvolia.taskerm.inputoutput.TaskerOutputAction;

public final class VoiceOutputs {
    private final OutputGetVoiceSingle[] outputs;

    public VoiceOutputs(OutputGetVoiceSingle[] outputGetVoiceSingleArr) {
        this.outputs = outputGetVoiceSingleArr;
    }

    @TaskerOutputAction
    public final OutputGetVoiceSingle[] getOutputs() {
        return this.outputs;
    }
}
