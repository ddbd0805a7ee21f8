package net.ixletro.android.taskerm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.fenvolia.taskerm.audio.AudioFocusHelper;
import com.fenvolia.taskerm.notification.NotificationActionBase;
import com.fenvolia.taskerm.notification.NotificationActionList;
import com.fenvolia.taskerm.notification.NotificationChannelInfo;
import com.fenvolia.taskerm.notification.NotificationChannelKey;
import com.fenvolia.taskerm.notification.NotificationWithId;
import com.fenvolia.taskerm.notification.NotificationsKt;
import com.fenvolia.taskerm.notification.SealedNotification;
import com.fenvolia.taskerm.notification.TaskerNotification;
import com.fenvolia.taskerm.util.ContextUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Alert actions of a running task: Beep and Morse through TonePlayer, the Notify actions and
 * Notify Cancel, Say, Say To File and Shut Up through the text-to-speech engine, Vibrate, Vibrate
 * Pattern and Set Light.
 */
final class ExecuteAlert {

    private static final String TAG = "ExeAlert";
    /** Marks the notifications that a Notify action posted, so that Notify Cancel finds them. */
    private static final String EXTRA_NOTIFY = "net.ixletro.android.taskerm.NOTIFY";
    /** Per Notify action, the argument index of: permanent, priority, repeat, LED colour (its rate follows it), sound, vibration pattern, category. */
    private static final int[] NOTIFY_523 = { 4, 5, 6, 7, 9, 10, 11 };
    private static final int[] NOTIFY_525 = { -1, 6, 7, 4, -1, -1, -1 };
    private static final int[] NOTIFY_538 = { -1, 5, 6, -1, 4, -1, -1 };
    private static final int[] NOTIFY_536 = { -1, 5, 6, -1, -1, 4, -1 };

    /** The text-to-speech engine that Say last used (Shut Up stops it) and its engine name. */
    private static TextToSpeech speaker = null;
    private static String speakerEngine = null;
    /** Utterance ids, one a Say. */
    private static final AtomicInteger UTTERANCES = new AtomicInteger();
    /** The listener of each Say by its utterance id, until the engine is done with the utterance. */
    private static final Map<String, UtteranceProgressListener> SAYS = new ConcurrentHashMap<>();
    /** The engine's one listener: it hands each utterance's callbacks to the Say that spoke it. */
    private static final UtteranceProgressListener TO_SAY = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {
        }

        @Override
        public void onDone(String utteranceId) {
            UtteranceProgressListener say = SAYS.remove(utteranceId);
            if (say != null) say.onDone(utteranceId);
        }

        @Override
        public void onError(String utteranceId) {
            UtteranceProgressListener say = SAYS.remove(utteranceId);
            if (say != null) say.onError(utteranceId);
        }

        @Override
        public void onStop(String utteranceId, boolean interrupted) {
            UtteranceProgressListener say = SAYS.remove(utteranceId);
            if (say != null) say.onStop(utteranceId, interrupted);
        }
    };

    private ExecuteAlert() {
    }

    static Action.ActionResult run(ExecuteService s, Action action, Bundle vars, SpannableStringBuilder err) throws InterruptedException {
        switch (action.getCode()) {
            case 171: return runBeep(s, action);
            case 172: return runMorse(s, action, vars);
            case 523: return runNotify(s, action, vars, err, NOTIFY_523);
            case 525: return runNotify(s, action, vars, err, NOTIFY_525);
            case 536: return runNotify(s, action, vars, err, NOTIFY_536);
            case 538: return runNotify(s, action, vars, err, NOTIFY_538);
            case 779: return runNotifyCancel(s, action, vars, err);
            case 559: return runSay(s, action, vars, err, null);
            case 699: return runSayToFile(s, action, vars, err);
            case 697: return runShutUp();
            case 61:
                AppUtil.vibrate(s, s.getIntParam(action, 0));
                return Action.ActionResult.OK;
            case 62: return runVibratePattern(s, action, vars, err);
            default: return runSetLight(s, action, vars, err);
        }
    }

    /** Beep: a tone of the frequency, duration (ms) and amplitude (%) on the stream given. */
    private static Action.ActionResult runBeep(ExecuteService s, Action action) throws InterruptedException {
        TonePlayer tone = new TonePlayer(s.getIntParam(action, 0), s.getIntParam(action, 1), (short) s.getIntParam(action, 2));
        try {
            if (!tone.play(s.getIntParam(action, 3))) return Action.ActionResult.Err;
            Thread.sleep(tone.getDurationMs());
        } finally {
            tone.release();
        }
        return Action.ActionResult.OK;
    }

    /** Morse: the text as dots and dashes of a tone, at the speed given, with silent spaces between. */
    private static Action.ActionResult runMorse(ExecuteService s, Action action, Bundle vars) throws InterruptedException {
        List<Integer> elements = MorseCode.toMorseElements(ExecuteService.getArgument(s, 0, action, vars));
        int frequency = s.getIntParam(action, 1);
        int speed = s.getIntParam(action, 2);
        short amplitude = (short) s.getIntParam(action, 3);
        int stream = s.getIntParam(action, 4);
        TonePlayer[] tones = { new TonePlayer(frequency, MorseCode.elementDuration(0, speed), amplitude),
                new TonePlayer(frequency, MorseCode.elementDuration(1, speed), amplitude) };
        try {
            for (int element : elements) {
                if (element < tones.length && !tones[element].play(stream)) return Action.ActionResult.Err;
                Thread.sleep(MorseCode.elementDuration(element, speed));
            }
        } finally {
            for (TonePlayer tone : tones) tone.release();
        }
        return Action.ActionResult.OK;
    }

    /**
     * The Notify actions: a notification with the title, text, icon and number, on a channel that
     * carries the action's LED colour, sound and vibration (a channel named by the category, if
     * given). The title names it for Notify Cancel.
     */
    private static Action.ActionResult runNotify(ExecuteService s, Action action, Bundle vars, SpannableStringBuilder err, int[] args) {
        String title = ExecuteService.getArgument(s, 0, action, vars);
        if (TextUtils.isEmpty(title)) {
            err.append("no title");
            return Action.ActionResult.Err;
        }
        String text = ExecuteService.getArgument(s, 1, action, vars);
        boolean permanent = args[0] >= 0 && action.getBoolArg(args[0]).isTrue();
        int level = s.getIntParam(action, args[1]);
        int priority = Math.max(-2, Math.min(2, (level == 0 ? 3 : level) - 3));
        boolean repeat = action.getBoolArg(args[2]).isTrue();
        Integer light = null;
        if (args[3] >= 0) light = ActionInfoUtil.getColor(Math.max(0, Math.min(8, s.getIntParam(action, args[3]))));
        Uri sound = null;
        if (args[4] >= 0) {
            String path = ExecuteService.getArgument(s, args[4], action, vars);
            if (path.contains("://")) sound = Uri.parse(path);
            else if (!path.isEmpty()) {
                File f = s.resolveFile(path, "notify", false, false, true, true, false);
                if (f == null) {
                    err.append("no sound file ").append(path);
                    return Action.ActionResult.Err;
                }
                sound = Uri.fromFile(f);
            }
        }
        long[] pattern = null;
        if (args[5] >= 0) {
            String patternText = ExecuteService.getArgument(s, args[5], action, vars);
            if (!patternText.isEmpty() && (pattern = parsePattern(patternText)) == null) {
                err.append("bad vibration pattern ").append(patternText);
                return Action.ActionResult.Err;
            }
        }
        String category = args[6] >= 0 ? ExecuteService.getArgument(s, args[6], action, vars) : "";
        int importance = TaskerNotification.Companion.toImportance(priority);
        String channelId = category.isEmpty()
                ? "notify:" + importance + ":" + light + ":" + sound + ":" + java.util.Arrays.toString(pattern) : category;
        NotificationChannelInfo channel = new NotificationChannelInfo(channelId, category.isEmpty() ? s.getString(ActionInfoUtil.getSpec(action.getCode()).getLabelResId()) : category,
                null, importance, light, pattern, false, null, true, sound, TaskerNotification.getDefaultUserGroup());
        ActionIcon iconArg = action.getImageArg(2);
        int iconId = iconArg.isResourceIcon() ? iconArg.getResourceId(s) : 0;
        SealedNotification icon = new NotificationWithId(iconId > 0 ? iconId : ContextUtils.getDefaultStatusBarIcon(s));
        TaskerNotification tn = new TaskerNotification(s, title, text.isEmpty() ? null : text, null, null, null, !permanent, icon,
                (NotificationChannelKey) null, title, null, priority, System.currentTimeMillis(), (NotificationActionBase) null,
                !repeat, permanent, new NotificationActionList(), null, null, channel);
        Notification n = tn.getNotification().blockingGet();
        n.number = s.getIntParam(action, 3);
        n.extras.putBoolean(EXTRA_NOTIFY, true);
        if (!NotificationsKt.isChannelNotificationsEnabled(s)) { // before channels the notification carries its alerts
            n.sound = sound;
            n.vibrate = pattern;
            if (light != null) {
                n.ledARGB = light;
                n.ledOnMS = n.ledOffMS = s.getIntParam(action, args[3] + 1);
                n.flags |= Notification.FLAG_SHOW_LIGHTS;
            }
        }
        s.getNotificationManager().notify(tn.getId(), n);
        return Action.ActionResult.OK;
    }

    /** Notify Cancel: the Notify notifications with the title given, or all of them without one. */
    private static Action.ActionResult runNotifyCancel(ExecuteService s, Action action, Bundle vars, SpannableStringBuilder err) {
        String title = ExecuteService.getArgument(s, 0, action, vars);
        NotificationManager nm = s.getNotificationManager();
        int cancelled = 0;
        for (StatusBarNotification sbn : nm.getActiveNotifications()) {
            Bundle extras = sbn.getNotification().extras;
            if (!extras.getBoolean(EXTRA_NOTIFY)) continue;
            if (!title.isEmpty() && !title.equals(String.valueOf(extras.getCharSequence(Notification.EXTRA_TITLE)))) continue;
            nm.cancel(sbn.getTag(), sbn.getId());
            cancelled++;
        }
        if (cancelled == 0 && action.getBoolArg(1).isTrue()) {
            err.append("no notification ").append(title);
            return Action.ActionResult.Err;
        }
        return Action.ActionResult.OK;
    }

    /** Vibrate Pattern: off and on times in ms, separated by commas. */
    private static Action.ActionResult runVibratePattern(ExecuteService s, Action action, Bundle vars, SpannableStringBuilder err) {
        String text = ExecuteService.getArgument(s, 0, action, vars);
        long[] pattern = parsePattern(text);
        if (pattern == null) {
            err.append("bad vibration pattern ").append(text);
            return Action.ActionResult.Err;
        }
        Vibrator v = (Vibrator) BluetoothCompat.getSystemServiceSafely(s, Context.VIBRATOR_SERVICE, TAG, "vibPattern");
        if (v == null) return Action.ActionResult.Err;
        v.vibrate(pattern, -1);
        return Action.ActionResult.OK;
    }

    private static long[] parsePattern(String text) {
        String[] parts = text.split(",");
        long[] pattern = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            Long ms = AppUtil.parseLongOrNull(parts[i].trim());
            if (ms == null || ms < 0) return null;
            pattern[i] = ms;
        }
        return pattern;
    }

    /** Set Light: the brightness (0-255) of a light of the kernel's, which takes root to write. */
    private static Action.ActionResult runSetLight(ExecuteService s, Action action, Bundle vars, SpannableStringBuilder err) {
        String light = ExecuteService.getArgument(s, 0, action, vars);
        if (light.isEmpty() || light.contains("/")) {
            err.append("bad light name ").append(light);
            return Action.ActionResult.Err;
        }
        int value = Math.max(0, Math.min(255, s.getIntParam(action, 1)));
        int exit = Shell.runCommand(true, 5000, "echo " + value + " > '/sys/class/leds/" + light.replace("'", "'\\''") + "/brightness'");
        if (exit != 0) {
            err.append("couldn't set light ").append(light).append(" (root needed)");
            return Action.ActionResult.Err;
        }
        return Action.ActionResult.OK;
    }

    /** The engine named before the ':' of an engine:voice argument, started and ready; null if it won't start. */
    private static synchronized TextToSpeech getSpeaker(ExecuteService s, String engineVoice, SpannableStringBuilder err) throws InterruptedException {
        int colon = engineVoice.indexOf(':');
        String engine = colon < 0 ? engineVoice : engineVoice.substring(0, colon);
        if (speaker != null && engine.equals(speakerEngine)) return speaker;
        if (speaker != null) speaker.shutdown();
        speaker = null;
        final CountDownLatch ready = new CountDownLatch(1);
        final int[] status = { TextToSpeech.ERROR };
        TextToSpeech tts = new TextToSpeech(s, st -> {
            status[0] = st;
            ready.countDown();
        }, engine.isEmpty() ? null : engine);
        if (!ready.await(20, TimeUnit.SECONDS) || status[0] != TextToSpeech.SUCCESS) {
            tts.shutdown();
            err.append("text to speech didn't start");
            return null;
        }
        tts.setOnUtteranceProgressListener(TO_SAY);
        speaker = tts;
        speakerEngine = engine;
        return tts;
    }

    /**
     * Say, or with a file Say To File: the text spoken by the engine (its voice after the ':' of
     * the engine:voice argument) at the pitch and speed given (5 is normal); unless asked to go
     * on at once, the task waits until it is said.
     */
    private static Action.ActionResult runSay(ExecuteService s, Action action, Bundle vars, SpannableStringBuilder err, File file) throws InterruptedException {
        boolean toFile = file != null;
        String text = ExecuteService.getArgument(s, 0, action, vars);
        String engineVoice = ExecuteService.getArgument(s, 1, action, vars);
        int stream = toFile ? 3 : s.getIntParam(action, 2);
        int pitch = s.getIntParam(action, 3);
        int speed = s.getIntParam(action, 4);
        boolean focus = !toFile && action.getBoolArg(5).isTrue();
        boolean network = action.getBoolArg(toFile ? 5 : 6).isTrue();
        boolean goOn = action.getBoolArg(toFile ? 6 : 7).isTrue();
        TextToSpeech tts = getSpeaker(s, engineVoice, err);
        if (tts == null) return Action.ActionResult.Err;
        int colon = engineVoice.indexOf(':');
        if (colon >= 0 && colon < engineVoice.length() - 1) {
            String[] parts = engineVoice.substring(colon + 1).split("-");
            if (tts.setLanguage(new Locale(parts[0], parts.length > 1 ? parts[1] : "")) < TextToSpeech.LANG_AVAILABLE) {
                err.append("voice not available: ").append(engineVoice.substring(colon + 1));
                return Action.ActionResult.Err;
            }
        }
        tts.setPitch((pitch <= 0 ? 5 : pitch) / 5f);
        tts.setSpeechRate((speed <= 0 ? 5 : speed) / 5f);
        Bundle params = new Bundle();
        params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, stream);
        if (network) params.putString(TextToSpeech.Engine.KEY_FEATURE_NETWORK_SYNTHESIS, "true");
        final AudioFocusHelper focusHelper = focus ? new AudioFocusHelper(s) : null;
        if (focusHelper != null && focusHelper.requestFocus(stream).blockingGet() != null) {
            err.append("no audio focus");
            return Action.ActionResult.Err;
        }
        final CountDownLatch said = new CountDownLatch(1);
        final boolean[] failed = { false };
        String id = TAG + UTTERANCES.incrementAndGet();
        SAYS.put(id, new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                if (focusHelper != null) focusHelper.abandonFocus();
                said.countDown();
            }

            @Override
            public void onError(String utteranceId) {
                failed[0] = true;
                onDone(utteranceId);
            }

            @Override
            public void onStop(String utteranceId, boolean interrupted) {
                onDone(utteranceId); // stopped by Shut Up
            }
        });
        int result = toFile ? tts.synthesizeToFile(text, params, file, id) : tts.speak(text, TextToSpeech.QUEUE_ADD, params, id);
        if (result != TextToSpeech.SUCCESS) {
            SAYS.remove(id);
            if (focusHelper != null) focusHelper.abandonFocus();
            err.append("text to speech failed");
            return Action.ActionResult.Err;
        }
        if (goOn) return Action.ActionResult.OK;
        said.await();
        return failed[0] ? Action.ActionResult.Err : Action.ActionResult.OK;
    }

    private static Action.ActionResult runSayToFile(ExecuteService s, Action action, Bundle vars, SpannableStringBuilder err) throws InterruptedException {
        String path = ExecuteService.getArgument(s, 2, action, vars);
        File file = s.resolveFile(path, "sayToFile", false, false, false, false, false);
        if (file == null) {
            err.append("no file");
            return Action.ActionResult.Err;
        }
        File dir = file.getParentFile();
        if (dir != null) dir.mkdirs();
        return runSay(s, action, vars, err, file);
    }

    /** Shut Up: stops what the engine is saying. */
    private static synchronized Action.ActionResult runShutUp() {
        if (speaker != null) speaker.stop();
        return Action.ActionResult.OK;
    }
}
