/*
 * Runs a WaveNet speech request: it resolves the API key, checks text and voice, and turns speed
 * and pitch into request factors. It then either plays the audio or saves it to a file. With
 * continue immediately set, the request runs in the background and success returns at once;
 * otherwise the call blocks until the speech or the save ends.
 */
package com.fenvolia.taskerm.action.wavenet;

import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.audio.AudioFocusHelper;
import com.fenvolia.taskerm.helper.SecureSettingExecutor;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.tts.wavenet.AudioEncoding;
import com.fenvolia.taskerm.tts.wavenet.ErrorWaveNet;
import com.fenvolia.taskerm.tts.wavenet.WaveNetClient;
import com.fenvolia.taskerm.tts.wavenet.WaveNetFileRequest;
import com.fenvolia.taskerm.tts.wavenet.WaveNetRequest;
import com.fenvolia.taskerm.tts.wavenet.WaveNetVoice;
import com.fenvolia.taskerm.tts.wavenet.WaveNetVoiceByName;
import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;
import com.fenvolia.taskerm.util.TaskerExtensions;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.io.File;

import kotlin.jvm.internal.DefaultConstructorMarker;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;

public final class SayWavenetExecute extends ActionRunner<SayWavenetInput> {
    /**
     * Client of the request in flight, shared by all instances; execute sets it and
     * ResetTtsCallback clears it.
     */
    private static WaveNetClient currentTts;
    public static final Companion COMPANION = new Companion(null);

    public SayWavenetExecute(ExecuteService service, Action action, Bundle taskVars, ActionBase<SayWavenetInput, ?, ?> actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @Override
    public Result execute(SayWavenetInput input) {
        String apiKey = getApiKey(input);
        WaveNetClient tts = new WaveNetClient(apiKey);
        // The static client is set before the text and voice checks, and only the doFinally below
        // resets it, which the early error returns never reach.
        setTts(tts);
        String text = input.getText();
        if (text == null) {
            return new MessageError("No text to say");
        }
        String voice = input.getVoice();
        if (voice == null) {
            return new MessageError("No voice set");
        }

        // Gets the speed from user input and clamps it to the fixed values between 0.25 and 4
        Integer speed = input.getSpeed();
        // Speed counts in eighths: 8 or null gives 1.0, 16 gives 2.0, 1 gives 0.125 raised to
        // 0.25, and 40 gives 5 cut to 4.
        float speedFactor = TaskerExtensions.clamp(((float) (speed != null ? speed.intValue() : 8)) / 8, 0.25f, 4.0f);

        // Gets the pitch from user input and clamps it to values between -20 and 20
        Integer pitch = input.getPitch();
        // Subtracting 20 centres the range, so 20 gives 0, 0 gives -20 and 40 gives 20; null gives
        // 20, which maps to 0.
        float pitch2 = TaskerExtensions.clamp(((float) (pitch != null ? pitch.intValue() : 20)) - 20f, -20f, 20f);

        String file = input.getFile();
        Integer stream = input.getStream();

        // convert the voice name into a WaveNetVoice
        WaveNetVoice voiceSetting = new WaveNetVoiceByName(voice);


        // This is the request actually passed to the TTS
        WaveNetRequest voiceRequest = new WaveNetRequest(getService(), text, voiceSetting, true, AudioEncoding.MP3, null,
                Float.valueOf(speedFactor),
                Float.valueOf(pitch2),
                stream);

        Single single;

        if (file == null) {
            AudioFocusHelper audioFocusHelper;
            // Focus is requested only for playback and only when respectAudioFocus is TRUE; null
            // counts as false.
            if (Boolean.TRUE.equals(input.getRespectAudioFocus())) {
                audioFocusHelper = new AudioFocusHelper(getService());
                // Blocks until the focus request for the chosen stream completes, so speech starts
                // only after it.
                audioFocusHelper.requestFocus(stream).blockingGet();
            } else {
                audioFocusHelper = null;
            }
            // Executes the TTS request
            single = tts.speak(voiceRequest).doFinally(new AudioFocusRelease(audioFocusHelper));
        } else {
            // Resolves the path with the action's name; a null result ends the run with an error
            // before any request is sent.
            File outputFile = getService().getSDPath(file, getAction().getName(), false, true, false);
            if (outputFile == null) {
                return new MessageError("File not valid");
            }
            single = tts.saveToFile(new WaveNetFileRequest(outputFile, voiceRequest));
        }
        // doFinally clears the static client after success, error or disposal, for both playback
        // and file output.
        Single<GenericResult<Boolean, ErrorWaveNet>> resultSingle = single.doFinally(ResetTtsCallback.instance);
        if (Boolean.TRUE.equals(input.getContinueImmediately())) {
            // The Single is subscribed without a callback, so its result and any error are not
            // reported back to the task.
            getService().helper.subscribeSingleNoCallback(resultSingle);
            return new SuccessResult();
        }
        // Waits for the request and returns its GenericResult as the action result.
        return resultSingle.blockingGet();
    }

    public static final void setTts(WaveNetClient value) {
        currentTts = value;
    }

    public static final WaveNetClient getTts() {
        return currentTts;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void setTts(WaveNetClient value) {
            SayWavenetExecute.setTts(value);
        }
    }

}
