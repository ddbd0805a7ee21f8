/*
 * Declares the say-with-WaveNet action and its nine arguments, in the order text, voice, stream,
 * pitch, speed, continue immediately, file, override API key and respect audio focus. This order
 * matches the indices in SayWavenetInput. Bridge methods give ActionBase a VoicePickerAction for
 * editing and a SayWavenetExecute for running.
 */
package com.fenvolia.taskerm.action.wavenet;

import android.content.res.Resources;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;

import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.R;

public final class SayWavenetAction extends ActionBase {
    public SayWavenetAction() {
        // Each label is paired with its spec string and flags in argument order, and that order
        // must stay in step with the InputOutputArg indices of SayWavenetInput.
        super(new FlaggedMessage(334, R.string.an_say_wavenet, 10, 4, "say_wavenet", 1,
                R.string.pl_text, "s:4", 0, 1, 1,
                R.string.pl_voice, "t:1", 0, 1, 0,
                R.string.pl_stream, "0:0:3", 0, 0, 0,
                R.string.pl_pitch, "1:40:20", 0, 0, 0,
                R.string.pl_speed, "2:32:8", 0, 0, 3,
                R.string.pl_continue_task_immediately, "", 0, 0, 1,
                R.string.pl_file, "d:2:?", 0, 1, 1,
                R.string.pl_override_api_key, "t:1:?", 0, 0, 3,
                R.string.pl_respect_audio_focus, "true", 0, 0
        ));
    }

    @Override
    public ActionRunner createHelper(ExecuteService service, Action action, Bundle taskVars) {
        return (ActionRunner) createExecute(service, action, taskVars);
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit hasArgsEdit) {
        return (ActionArgsHelper) createEdit((ActionEdit) hasArgsEdit);
    }

    @Override
    public Integer getIconResId(Resources resources, int argIndex, ElementHost hasArgs) {
        // Only argument index 2, the stream, gets an array resource, the list of sound streams;
        // every other index gets null.
        return getStreamsArray(resources, argIndex, (Action) hasArgs);
    }

    @Override
    public Object createInput() {
        return createInput2();
    }

    public SayWavenetInput createInput2() {
        // Mask 511 sets all nine default bits, so every field of the new input starts null.
        return new SayWavenetInput(null, null, null, null, null, null, null, null, null, 511, null);
    }

    public VoicePickerAction createEdit(ActionEdit actionEdit) {
        return new VoicePickerAction(actionEdit, this);
    }

    public SayWavenetExecute createExecute(ExecuteService service, Action action, Bundle taskVars) {
        return new SayWavenetExecute(service, action, taskVars, this);
    }

    @Override
    public Integer getVersionCode() {
        // Returns iconResId, 5166, where ActionBase returns null.
        return iconResId;
    }

    public Integer getStreamsArray(Resources res, int argIndex, Action action) {
        if (argIndex != 2)
            return null;
        else
            return R.array.array_sound_streams;
    }

    private final int iconResId = 5166;
}
