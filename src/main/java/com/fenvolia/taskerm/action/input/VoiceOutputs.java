package com.fenvolia.taskerm.action.input;

/**
 * Wraps the per-result voice outputs. The array is stored and returned as given, without copying.
 */
public final class VoiceOutputs {
    private final OutputGetVoiceSingle[] outputs;

    public VoiceOutputs(OutputGetVoiceSingle[] outputGetVoiceSingleArr) {
        this.outputs = outputGetVoiceSingleArr;
    }

    public final OutputGetVoiceSingle[] getOutputs() {
        return this.outputs;
    }
}
