/*
 * Runs one Audio action of a task, chosen by its code. The two system-setting switches and the
 * ringtone code go to their own helpers before any audio service is needed. The speakerphone, mic
 * mute, vibrate and ringer-mode codes are handled inside run itself. Every other code becomes a
 * volume action, with the stream that streamFor picks. Each path writes its reason into err and
 * returns Err on failure, else OK.
 */
package net.ixletro.android.taskerm;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;

/**
 * The Audio actions of a running task: the stream volumes, Silent Mode, Speakerphone, Mic Mute,
 * the vibrate settings, Sound Effects, Haptic Feedback and Ringtone.
 */
final class ExecuteAudio {

    /**
     * TAG is passed, with the method name "run", to BluetoothCompat.getSystemServiceSafely when
     * the audio service is fetched.
     */
    private static final String TAG = "ExeAudio";

    private ExecuteAudio() {
    }

    /**
     * Codes 136, 177 and 457 are sent on first because they never use AudioManager, so they still
     * run when the audio service can't be had.
     */
    static Action.ActionResult run(ExecuteService s, Action action, Bundle vars, SpannableStringBuilder err) {
        int code = action.getCode();
        if (code == 136 || code == 177) return runSystemSwitch(s, action, ActionInfoUtil.getCodeName(code), err);
        if (code == 457) return runRingtone(s, action, vars, err);
        AudioManager am = (AudioManager) BluetoothCompat.getSystemServiceSafely(s, Context.AUDIO_SERVICE, TAG, "run");
        if (am == null) {
            err.append("no audio service");
            return Action.ActionResult.Err;
        }
        // only the switches read argument 0 as one: a volume's or Silent Mode's may hold a variable
        BooleanValue set = (code == 254 || code == 301 || code == 256 || code == 258) ? action.getBoolArg(0) : null;
        switch (code) {
            case 254:
                // A Toggle reads the current state and sets its opposite; otherwise isTrue gives
                // the value.
                am.setSpeakerphoneOn(set.isToggle() ? !am.isSpeakerphoneOn() : set.isTrue());
                return Action.ActionResult.OK;
            case 301:
                am.setMicrophoneMute(set.isToggle() ? !am.isMicrophoneMute() : set.isTrue());
                return Action.ActionResult.OK;
            case 256:
            case 258:
                return runVibrateSetting(am, code == 256 ? AudioManager.VIBRATE_TYPE_RINGER : AudioManager.VIBRATE_TYPE_NOTIFICATION, set, err);
            case 310: {
                // the choices: Off, Vibrate, On
                int[] modes = { AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT };
                // The choice index is clamped to 0..2 before indexing, so a variable holding 5
                // picks index 2 and -1 picks index 0 instead of throwing.
                am.setRingerMode(modes[Math.max(0, Math.min(2, s.getIntParam(action, 0)))]);
                return Action.ActionResult.OK;
            }
            default:
                // Any code not matched above lands here as a volume action, whatever it is.
                return runVolume(s, am, action, streamFor(code));
        }
    }

    /** The audio stream that a volume action sets. */
    private static int streamFor(int code) {
        switch (code) {
            case 303: return AudioManager.STREAM_ALARM;
            case 304: return AudioManager.STREAM_RING;
            case 305: return AudioManager.STREAM_NOTIFICATION;
            case 306: return AudioManager.STREAM_VOICE_CALL;
            case 307: return AudioManager.STREAM_MUSIC;
            case 308: return AudioManager.STREAM_SYSTEM;
            case 309: return AudioManager.STREAM_DTMF;
            // Codes 303 to 309 map one to one to the named streams; every other code, from any
            // caller, gets stream 6.
            default: return 6; // bluetooth voice
        }
    }

    /** A volume: the level (kept within the stream's range), with the volume panel and a sound if asked. */
    private static Action.ActionResult runVolume(ExecuteService s, AudioManager am, Action action, int stream) {
        // The argument is clamped to the stream's own range: with min 0 and max 15, a value of 20
        // sets 15 and -3 sets 0.
        int level = Math.max(am.getStreamMinVolume(stream), Math.min(am.getStreamMaxVolume(stream), s.getIntParam(action, 0)));
        int flags = (action.getBoolArg(1).isTrue() ? AudioManager.FLAG_SHOW_UI : 0)
                | (action.getBoolArg(2).isTrue() ? AudioManager.FLAG_PLAY_SOUND : 0);
        am.setStreamVolume(stream, level, flags);
        // The broadcast for the stream is sent on every call, whether or not the level changed.
        AppUtil.broadcastVolumeUpdate(s, stream);
        return Action.ActionResult.OK;
    }

    private static Action.ActionResult runVibrateSetting(AudioManager am, int type, BooleanValue set, SpannableStringBuilder err) {
        // The vibrate setting is reached only through Mirror; on a device without it, the action
        // fails before anything is read or written.
        if (!Mirror.AudioApi.hasSetVibrateSetting()) {
            err.append("not available on this device");
            return Action.ActionResult.Err;
        }
        // Toggle turns it on only when it is currently VIBRATE_SETTING_OFF, so any other current
        // value toggles to off.
        boolean on = set.isToggle() ? Mirror.AudioApi.getVibrateSetting(am, type) == AudioManager.VIBRATE_SETTING_OFF : set.isTrue();
        Mirror.AudioApi.setVibrateSetting(am, type, on ? AudioManager.VIBRATE_SETTING_ON : AudioManager.VIBRATE_SETTING_OFF);
        return Action.ActionResult.OK;
    }

    /** Sound Effects and Haptic Feedback: the system setting that ActionInfoUtil names for the code. */
    private static Action.ActionResult runSystemSwitch(ExecuteService s, Action action, String name, SpannableStringBuilder err) {
        ContentResolver cr = s.getContentResolver();
        BooleanValue set = action.getBoolArg(0);
        // Toggle reads the current integer through AppUtil and writes 1 only when it was 0; any
        // nonzero value counts as on.
        boolean on = set.isToggle() ? AppUtil.getSystemIntSetting(cr, name) == 0 : set.isTrue();
        try {
            // Writing system settings throws SecurityException when the app lacks permission; it
            // is caught and reported as an error instead of escaping the task.
            android.provider.Settings.System.putInt(cr, name, on ? 1 : 0);
        } catch (SecurityException e) {
            err.append("can't write system settings");
            return Action.ActionResult.Err;
        }
        return Action.ActionResult.OK;
    }

    /** Ringtone: the default sound of the type (Alarm, Notification, Ringer), by its title. */
    private static Action.ActionResult runRingtone(ExecuteService s, Action action, Bundle vars, SpannableStringBuilder err) {
        // Argument 0 is clamped to 0..2 before RingtoneUtil turns it into a type bit.
        int type = RingtoneUtil.getRingtoneTypeBit(Math.max(0, Math.min(2, s.getIntParam(action, 0))));
        String title = ExecuteService.getArgument(s, 1, action, vars);
        Uri uri = RingtoneUtil.titleToUri(s, type, title);
        // A title that matches no sound is an error, unless it is the silent title; in that case
        // the null uri is passed on to setDefaultRingtone.
        if (uri == null && !RingtoneUtil.isSilentTitle(title)) {
            err.append("no sound ").append(title);
            return Action.ActionResult.Err;
        }
        RingtoneUtil.setDefaultRingtone(s, type, uri);
        return Action.ActionResult.OK;
    }
}
