/*
 * Runs the Media actions for a task. run dispatches on the action code, and each action reads its
 * arguments through text or service.getIntParam and reports problems through fail. The music
 * player, its play list and index, the Music Play Dir flash flag and the sound recorder are
 * static, so they outlive the action that started them and are shared by every task. All of them
 * are changed only while holding playerSync. Each player's completion listener moves the list on,
 * and Music Play's wait and Music Stop meet through wait and notifyAll on that same lock.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.fenvolia.taskerm.helper.NamedLevel;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The built-in actions of the Media category, run for ExecuteService: the app's own music player
 * (Music Play, Music Play Dir, Music Stop, Music Forward and Back; Test Media reads its playing
 * position through ExecuteTestActions), Play Ringtone, Media Control, Sound Record and its Stop,
 * Grab Media Button, Scan Card, Take Photo and MIDI Play. A failure goes to the task's %errmsg and the action's error text.
 */
final class ExecuteMedia {

    private static final String TAG = "EM";

    /** Guards the player and its play list; Test Media reads the position under it. */
    static final Object playerSync = new Object();
    /**
     * The single player that plays: start replaces it and release sets it back to null, which is
     * what awaitEnd and getPlayer take as nothing playing.
     */
    private static MediaPlayer player = null;
    /** The tracks that Music Play Dir queued, and the index of the one playing. */
    private static final List<File> playList = new ArrayList<>();
    /**
     * -1 means no list; Music Play sets it so that its track's end never starts a list track.
     */
    private static int playIndex = -1;
    /**
     * Set by each Music Play Dir and read by playTrack for every track of that list.
     */
    private static boolean flashTracks = false;
    /**
     * The one running recording, also guarded by playerSync; a new Sound Record stops it before
     * starting another.
     */
    static MediaRecorder recorder = null;

    /** Media Control's commands (actionedit_array_action_choices_mediaplayer) as media key codes. */
    private static final int[] MEDIA_KEYS = {
            KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_PREVIOUS,
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_MEDIA_PLAY };
    /** Sound Record's sources (audio_record_sources, ActionInfoUtil.AUDIO_SOURCE_NAMES: def, mic, callout, callin, call)
     *  as MediaRecorder.AudioSource values. */
    private static final int[] RECORD_SOURCES = {
            MediaRecorder.AudioSource.DEFAULT, MediaRecorder.AudioSource.MIC, MediaRecorder.AudioSource.VOICE_UPLINK,
            MediaRecorder.AudioSource.VOICE_DOWNLINK, MediaRecorder.AudioSource.VOICE_CALL };
    /** Sound Record's formats (ActionInfoUtil.outputFormatNames) as MediaRecorder.OutputFormat values. */
    private static final int[] RECORD_FORMATS = {
            MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.OutputFormat.THREE_GPP, MediaRecorder.OutputFormat.AMR_NB,
            MediaRecorder.OutputFormat.AMR_WB, MediaRecorder.OutputFormat.AMR_NB };

    private final ExecuteService service;
    private final ExecuteService.Execution e;
    private final Action action;
    private final SpannableStringBuilder err;
    /**
     * The action's name, which tags log lines, %errmsg and file lookups.
     */
    private final String name;

    ExecuteMedia(ExecuteService service, ExecuteService.Execution e, Action action, SpannableStringBuilder err) {
        this.service = service;
        this.e = e;
        this.action = action;
        this.err = err;
        this.name = action.getName();
    }

    /** The music player, or null when nothing plays; read it under playerSync. */
    static MediaPlayer getPlayer() {
        synchronized (playerSync) {
            return player;
        }
    }

    Action.ActionResult run() throws Exception {
        switch (action.getCode()) {
            case 445: return musicPlay();
            case 447: return musicPlayDir();
            case 449: return musicStop();
            case 451: return musicJump(1);
            case 453: return musicJump(-1);
            case 192: return playRingtone();
            case 443: return mediaControl();
            case 455: return soundRecord();
            case 657: return soundRecordStop();
            case 490:
                AppUtil.setMediaButtonReceiver(service, service.getIntParam(action, 0) == 0, action.getBoolArg(1).isTrue());
                return Action.ActionResult.OK;
            case 459: return scanCard();
            case 101: return takePhoto();
            case 156: return midiPlay();
            default: return fail("no runner for this action");
        }
    }

    private String text(int i) {
        // Argument i with the task's local variables resolved through ExecuteService.getArgument.
        return ExecuteService.getArgument(service, i, action, e.vars);
    }

    private Action.ActionResult fail(String msg) {
        Logger.logWarning(TAG, name + ": " + msg);
        // The message is stored among the task's own variables, under the action's name.
        TaskerVariables.storeValueInternal(service, "%errmsg", msg, true, e.vars, name);
        // Only the first failure goes into err, so a later message never hides an earlier one.
        if (err.length() == 0) err.append(msg);
        return Action.ActionResult.Err;
    }

    /**
     * MIDI Play: the score's notes, a beat (Beat ms) each, to the first USB MIDI device that the
     * app may use (MIDIHandler finds its OUT endpoint). A note is a MidiNotation name with its
     * octave (C4, F#5), or without one in the octave of argument 1; R is a rest; ":n" after a note
     * or rest holds it n beats. Notes go on channel 1.
     */
    private Action.ActionResult midiPlay() throws InterruptedException {
        // A beat of 0 or less becomes 1 ms, so the sleeps below are never zero or negative.
        int beatMs = Math.max(1, service.getIntParam(action, 2));
        List<int[]> score = new ArrayList<>();
        // Tokens split on runs of spaces and commas: "C4:2, R E" gives C4 for two beats, a
        // one-beat rest, and E in the octave of argument 1.
        for (String token : text(3).trim().split("[\\s,]+")) {
            if (token.isEmpty()) continue;
            int colon = token.indexOf(':');
            // Without a colon a note lasts one beat; a count that doesn't parse gives null, and
            // the check below fails it.
            Integer beats = colon < 0 ? Integer.valueOf(1) : AppUtil.parseIntOrNull(token.substring(colon + 1));
            String note = colon < 0 ? token : token.substring(0, colon);
            // A rest gets -1; for any other token, a negative number from MidiNotation counts as
            // not a note.
            int number = note.equalsIgnoreCase("R") ? -1 : MidiNotation.noteNumber(note, service.getIntParam(action, 1));
            // The first bad token fails the whole action before any device is opened, so nothing
            // half-plays.
            if (beats == null || beats < 1 || (number < 0 && !note.equalsIgnoreCase("R"))) return fail("not a note: " + token);
            score.add(new int[]{ number, beats });
        }
        if (score.isEmpty()) return fail("no score");
        UsbManager usb = USBHandler.getUsbManager(service);
        MidiInterface midi = null;
        // The first device with permission that yields an interface is used; once midi is set,
        // later devices are skipped.
        if (usb != null)
            for (UsbDevice device : usb.getDeviceList().values())
                if (midi == null && usb.hasPermission(device)) midi = MIDIHandler.findMidiInterface(usb, device);
        if (midi == null) return fail("no MIDI device");
        try {
            for (int[] note : score) {
                // 0x90 and 0x80 are MIDI note-on and note-off on channel 1; notes play at velocity
                // 100, and only a refused note-on fails the action.
                if (note[0] >= 0 && !midi.send(0x90, note[0], 100)) return fail("the MIDI device refused a note");
                // The product is taken as a long: with a 500 ms beat, C4:2 sleeps 1000 ms; a rest
                // only sleeps.
                Thread.sleep((long) beatMs * note[1]);
                if (note[0] >= 0) midi.send(0x80, note[0], 0);
            }
        } finally {
            // The device is closed on every exit, including a refused note or an interrupted
            // sleep.
            midi.close();
        }
        return Action.ActionResult.OK;
    }

    /** Take Photo's choices (ActionInfoUtil: sceneModeLabelIds, whiteBalanceLabelIds, argCounts, focusModeLabelIds) as Camera.Parameters values. */
    private static final String[] SCENE_MODES = { "auto", "action", "barcode", "beach", "candlelight", "fireworks", "landscape",
            "night", "night-portrait", "party", "portrait", "snow", "sports", "steadyphoto", "sunset", "theatre" };
    private static final String[] WHITE_BALANCES = { "auto", "cloudy-daylight", "daylight", "fluorescent", "incandescent",
            "shade", "twilight", "warm-fluorescent" };
    private static final String[] FLASH_MODES = { "auto", "off", "on", "red-eye", "torch" };
    private static final String[] FOCUS_MODES = { "auto", "fixed", "macro", "infinity", "edof", "continuous-picture" };

    /**
     * Take Photo: the back or front camera (camera_facings) takes a JPEG into the file, named as it
     * stands, in a series or by the time; with the resolution (WxH) and the scene, white balance,
     * flash and focus modes that the camera supports; Discrete keeps the shutter quiet.
     */
    @SuppressWarnings("deprecation")
    private Action.ActionResult takePhoto() throws Exception {
        String base = text(1).trim();
        if (base.isEmpty()) return fail("no file name");
        // A .jpg ending in any case is cut off and then added back in lower case, so "Pic.JPG"
        // becomes "Pic.jpg".
        if (base.toLowerCase().endsWith(".jpg")) base = base.substring(0, base.length() - 4);
        int naming = service.getIntParam(action, 2);
        String fileName = base + ".jpg";
        // Naming 2 appends a dash, the date as yyyyMMdd, a dash and the time as HHmmss.
        if (naming == 2) fileName = base + new SimpleDateFormat("-yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".jpg";
        // Naming 1 counts up from 1 until a name's file is absent: with pic-1.jpg and pic-2.jpg
        // present it stops at pic-3.jpg; a null path also ends the search.
        for (int n = 1; naming == 1; n++) {
            fileName = base + "-" + n + ".jpg";
            File next = service.getSDPath(fileName, name, false, false, false);
            if (next == null || !next.exists()) break;
        }
        File f = service.getSDPath(fileName, name, false, false, false);
        if (f == null) return fail("no file given");
        // Argument 0 at 1 opens the front camera and any other value opens the back one; a camera
        // that can't be opened gives null.
        Camera camera = CameraProxy.openCamera(TAG, "takePhoto", service.getIntParam(action, 0) == 1
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        if (camera == null) return fail("no camera");
        try {
            Camera.Parameters p = camera.getParameters();
            String size = text(5).trim();
            if (!size.isEmpty()) {
                // The size splits on x, X or *, so "1920x1080" and "1920*1080" both work; anything
                // other than two integers fails, and the finally still releases the camera.
                String[] wh = size.split("[xX*]");
                Integer w = wh.length == 2 ? AppUtil.parseIntOrNull(wh[0].trim()) : null, h = wh.length == 2 ? AppUtil.parseIntOrNull(wh[1].trim()) : null;
                if (w == null || h == null) return fail("resolution isn't width x height: " + size);
                p.setPictureSize(w, h);
            }
            String mode = choice(SCENE_MODES, 6);
            // Each mode is set only when the camera lists it as supported; otherwise the camera
            // keeps its own setting.
            if (p.getSupportedSceneModes() != null && p.getSupportedSceneModes().contains(mode)) p.setSceneMode(mode);
            mode = choice(WHITE_BALANCES, 7);
            if (p.getSupportedWhiteBalance() != null && p.getSupportedWhiteBalance().contains(mode)) p.setWhiteBalance(mode);
            mode = choice(FLASH_MODES, 8);
            if (p.getSupportedFlashModes() != null && p.getSupportedFlashModes().contains(mode)) p.setFlashMode(mode);
            mode = choice(FOCUS_MODES, 9);
            if (p.getSupportedFocusModes() != null && p.getSupportedFocusModes().contains(mode)) p.setFocusMode(mode);
            camera.setParameters(p);
            camera.enableShutterSound(!action.getBoolArg(4).isTrue());
            // The preview goes to a texture that is never shown, because the camera API needs a
            // running preview before takePicture.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
            // The one-slot array lets the callback hand the JPEG bytes back to this thread, and
            // the latch signals that it has.
            byte[][] jpeg = { null };
            CountDownLatch taken = new CountDownLatch(1);
            // Only the JPEG callback is given; the shutter and raw callbacks are null.
            camera.takePicture(null, null, (data, c) -> { jpeg[0] = data; taken.countDown(); });
            // The wait lasts at most 10 seconds; no callback in that time, or no data, fails the
            // action.
            if (!taken.await(10, TimeUnit.SECONDS) || jpeg[0] == null) return fail("the camera took no picture");
            // Parent folders are made only after a picture arrives, so a failed shot leaves no new
            // folders.
            if (f.getParentFile() != null) f.getParentFile().mkdirs();
            Files.write(f.toPath(), jpeg[0]);
        } finally {
            camera.release();
        }
        // The media scan asked for by argument 3 runs after the camera is released.
        if (action.getBoolArg(3).isTrue()) MediaScanHelper.scanFile(service, f);
        return Action.ActionResult.OK;
    }

    private String choice(String[] values, int arg) {
        int i = service.getIntParam(action, arg);
        // An index out of range picks the first value, which is auto in every table.
        return i >= 0 && i < values.length ? values[i] : values[0];
    }

    /** Scan Card: the media scanner reads the file, or each file under the folder (the card when none is given). */
    private Action.ActionResult scanCard() {
        // An empty argument scans the whole external storage directory.
        File f = text(0).isEmpty() ? Environment.getExternalStorageDirectory() : service.getSDPath(text(0), name, false, true, true);
        if (f == null || !f.exists()) return fail("no such file: " + text(0));
        List<File> todo = new ArrayList<>(Collections.singletonList(f));
        // A depth-first walk that uses the list as a stack, so deep folder trees need no
        // recursion.
        while (!todo.isEmpty()) {
            File next = todo.remove(todo.size() - 1);
            File[] children = next.listFiles();
            // listFiles gives null for anything that isn't a listable folder, and those entries
            // are the ones handed to the scanner; folders only add their entries.
            if (children != null) todo.addAll(Arrays.asList(children));
            else MediaScanHelper.scanFile(service, next);
        }
        return Action.ActionResult.OK;
    }

    // --- the music player --------------------------------------------------------------------

    /** Music Play: the file from the start second, looped if asked, on the stream chosen; unless
     *  the task is to go on at once, it waits until the track ends. */
    private Action.ActionResult musicPlay() throws Exception {
        File f = service.getSDPath(text(0), name, false, true, true);
        if (f == null) return fail("no such file: " + text(0));
        MediaPlayer mp;
        synchronized (playerSync) {
            // Clearing the list and setting the index to -1 keeps this track's end from starting a
            // list track.
            playList.clear();
            playIndex = -1;
            // The start second becomes milliseconds (90 gives 90000), and argument 3 is the stream
            // type.
            mp = start(f, service.getIntParam(action, 1) * 1000, action.getBoolArg(2).isTrue(), service.getIntParam(action, 3));
        }
        // The wait runs outside the synchronized block; awaitEnd takes the lock itself and wait
        // releases it, so other actions can still stop or replace the player meanwhile.
        if (!action.getBoolArg(4).isTrue()) awaitEnd(mp);
        return Action.ActionResult.OK;
    }

    /** Music Play Dir: the directory's (and its subdirectories') files, audio only and shuffled if
     *  asked, at most the maximum (0: all), one after the other; Flash shows each track's name. */
    private Action.ActionResult musicPlayDir() throws Exception {
        File dir = service.resolveFile(text(0), name, false, true, true, true, false);
        if (dir == null || !dir.isDirectory()) return fail("no such directory: " + text(0));
        // A maximum of 0 or less means no limit.
        int max = service.getIntParam(action, 5);
        List<File> tracks = AppUtil.listMusicFiles(dir, action.getBoolArg(1).isTrue(), action.getBoolArg(2).isTrue(),
                max <= 0 ? Integer.MAX_VALUE : max, 0);
        if (tracks.isEmpty()) return fail("no files in " + dir);
        // Shuffling happens before the list is stored, so Forward and Back follow the shuffled
        // order.
        if (action.getBoolArg(3).isTrue()) Collections.shuffle(tracks);
        synchronized (playerSync) {
            playList.clear();
            playList.addAll(tracks);
            flashTracks = action.getBoolArg(4).isTrue();
            // This starts the first track and returns at once; the completion listener plays the
            // rest.
            playTrack(0);
        }
        return Action.ActionResult.OK;
    }

    /** Music Stop: the player stops; Clear Dir forgets Music Play Dir's tracks too. */
    private Action.ActionResult musicStop() {
        synchronized (playerSync) {
            // The player is released even when the list is kept, so a later Forward or Back with 0
            // seconds still finds its place through playIndex.
            release();
            if (action.getBoolArg(0).isTrue()) {
                playList.clear();
                playIndex = -1;
            }
            // Wakes a Music Play waiting in awaitEnd, so it sees the player gone at once rather
            // than at its next 200 ms timeout.
            playerSync.notifyAll();
        }
        return Action.ActionResult.OK;
    }

    /** Music Forward and Back: the playing track jumps by the seconds given; with 0 seconds the
     *  next or previous track of Music Play Dir's list plays. */
    private Action.ActionResult musicJump(int direction) throws Exception {
        int jump = service.getIntParam(action, 0);
        synchronized (playerSync) {
            // With 0 seconds and a list, the index moves by one: at track 3 of 5, Back plays track
            // 2. With an empty list, 0 seconds falls through to a seek that doesn't move.
            if (jump == 0 && !playList.isEmpty()) {
                int next = playIndex + direction;
                // The message counts from 1, so going forward past the last of 5 tracks reports
                // "no track 6".
                if (next < 0 || next >= playList.size()) return fail("no track " + (next + 1) + " in the list");
                playTrack(next);
                return Action.ActionResult.OK;
            }
            if (player == null) return fail("no music playing");
            int to = player.getCurrentPosition() + direction * jump * 1000;
            // The target is clamped to the track: at 30 s, Back by 45 s seeks to 0, and a jump
            // past the end seeks to the duration.
            player.seekTo(Math.max(0, Math.min(to, player.getDuration())));
        }
        return Action.ActionResult.OK;
    }

    /** Plays track i of the list; when it ends, the next one. Under playerSync. */
    private void playTrack(int i) throws Exception {
        // The index is set before start, so the new player's listener advances from this track.
        playIndex = i;
        File f = playList.get(i);
        if (flashTracks) AppUtil.showShortMessage(service, f.getName());
        // List tracks always start at 0, unlooped, on the music stream.
        start(f, 0, false, AudioManager.STREAM_MUSIC);
    }

    /** A new player for the file, the old one released. Under playerSync. */
    private MediaPlayer start(File f, int fromMillis, boolean loop, int stream) throws Exception {
        // The old player is released first, so a failure below leaves player null and nothing
        // playing.
        release();
        final MediaPlayer mp = new MediaPlayer();
        try {
            mp.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(stream).build());
            mp.setDataSource(f.getPath());
            mp.setLooping(loop);
            // prepare reads the file on the calling thread; if anything fails, the new player is
            // released and the exception goes up to run's caller.
            mp.prepare();
            if (fromMillis > 0) mp.seekTo(fromMillis);
        } catch (Exception ex) {
            mp.release();
            throw ex;
        }
        mp.setOnCompletionListener(done -> {
            synchronized (playerSync) {
                // A player that was replaced or released before its end must neither move the list
                // nor drop the current player.
                if (player != done) return;
                // With a list and a next track, playback goes on; an error there is logged and the
                // player released, which ends the list.
                if (playIndex >= 0 && playIndex + 1 < playList.size()) {
                    try {
                        playTrack(playIndex + 1);
                    } catch (Exception ex) {
                        Logger.logThrowable(TAG, "next track", ex);
                        release();
                    }
                } else release();
                // awaitEnd is woken in every case, since player has changed.
                playerSync.notifyAll();
            }
        });
        // player is set before start, so the listener's identity check recognises this player.
        player = mp;
        mp.start();
        return mp;
    }

    /** Under playerSync. */
    private static void release() {
        // This method doesn't lock; callers hold playerSync.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Waits while the player plays (until it ends, another replaces it, the task or the service stops). */
    private void awaitEnd(MediaPlayer mp) throws InterruptedException {
        // wait(200) polls, so a stop request that sends no notify is still seen within 200 ms; the
        // loop also ends as soon as player is no longer mp.
        synchronized (playerSync) {
            while (player == mp && !e.stopRequested) playerSync.wait(200);
        }
    }

    // --- the other media actions -------------------------------------------------------------

    /** Play Ringtone: the sound of the type named (its default when none is named) on the stream. */
    private Action.ActionResult playRingtone() {
        // The type argument is clamped to 0..2 before RingtoneUtil turns it into a type bit: 5
        // becomes 2 and -1 becomes 0.
        int type = RingtoneUtil.getRingtoneTypeBit(Math.max(0, Math.min(2, service.getIntParam(action, 0))));
        String title = text(1);
        // With a title, RingtoneUtil looks it up among that type's sounds; no match gives null,
        // which fails the action.
        Uri uri = TextUtils.isEmpty(title) ? RingtoneManager.getDefaultUri(type) : RingtoneUtil.titleToUri(service, type, title);
        if (uri == null) return fail("no sound: " + title);
        Ringtone r = RingtoneManager.getRingtone(service, uri);
        if (r == null) return fail("can't play " + uri);
        r.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(service.getIntParam(action, 2)).build());
        // play returns at once; the task doesn't wait for the sound.
        r.play();
        return Action.ActionResult.OK;
    }

    /** Media Control: the command through the media notification's session when asked and one is
     *  there, else as a media button, to the app named or to the system's media session. */
    private Action.ActionResult mediaControl() {
        int cmd = service.getIntParam(action, 0);
        // The command indexes MEDIA_KEYS: 3 sends play/pause and 5 sends play; an index out of
        // range fails.
        if (cmd < 0 || cmd >= MEDIA_KEYS.length) return fail("unknown command " + cmd);
        int key = MEDIA_KEYS[cmd];
        String pkg = action.getAppArg(service, 2, e.vars).getPackageName();
        // When argument 3 asks for it, the media session is tried first; if it doesn't take the
        // command, the key events follow.
        if (action.getBoolArg(3).isTrue() && DoNotDisturbHelper.controlMedia(new NamedLevel(pkg, key)))
            return Action.ActionResult.OK;
        long now = SystemClock.uptimeMillis();
        // The up event copies the down one with only its action changed, so both carry the same
        // times and key.
        KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, key, 0), up = KeyEvent.changeAction(down, KeyEvent.ACTION_UP);
        if (!TextUtils.isEmpty(pkg)) {
            // With an app named, both events go to that app as media button broadcasts, down
            // before up.
            for (KeyEvent k : new KeyEvent[]{ down, up })
                service.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(pkg).putExtra(Intent.EXTRA_KEY_EVENT, k));
        } else if (action.getBoolArg(1).isTrue()) {
            // Without an app, argument 1 lets AudioManager pass the key to the system's current
            // media session.
            AudioManager am = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
            am.dispatchMediaKeyEvent(down);
            am.dispatchMediaKeyEvent(up);
        } else return fail("no app to send the command to");
        return Action.ActionResult.OK;
    }

    /** Sound Record: from the source into the file, in the format and codec chosen, up to Maxsize
     *  KB (0: no limit), until Sound Record Stop. */
    private Action.ActionResult soundRecord() throws Exception {
        File f = service.getSDPath(text(0), name, false, false, false);
        if (f == null) return fail("no file given");
        int source = service.getIntParam(action, 1), codec = service.getIntParam(action, 3), format = service.getIntParam(action, 4);
        // Indexes are checked before anything is stopped, so a bad argument leaves a running
        // recording alone.
        if (source < 0 || source >= RECORD_SOURCES.length || codec < 0 || codec > 2 || format < 0 || format >= RECORD_FORMATS.length)
            return fail("unknown source, codec or format");
        synchronized (playerSync) {
            // Any running recording is stopped and released first.
            stopRecorder();
            @SuppressWarnings("deprecation")
            MediaRecorder r = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new MediaRecorder(service) : new MediaRecorder();
            try {
                // The calls follow MediaRecorder's required order: source, then format, then
                // encoder and file, then prepare and start.
                r.setAudioSource(RECORD_SOURCES[source]);
                r.setOutputFormat(RECORD_FORMATS[format]);
                r.setAudioEncoder(codec + 1); // AMR_NB, AMR_WB, AAC
                r.setOutputFile(f.getPath());
                int max = service.getIntParam(action, 2);
                // The limit is in KB and is taken as a long: 500 gives 512000 bytes.
                if (max > 0) r.setMaxFileSize(max * 1024L);
                r.prepare();
                r.start();
            } catch (Exception ex) {
                // A failed setup releases the new recorder and rethrows; recorder stays null,
                // since stopRecorder already cleared it.
                r.release();
                throw ex;
            }
            // recorder is set only after start succeeds, so Sound Record Stop never meets a
            // half-set recorder.
            recorder = r;
        }
        return Action.ActionResult.OK;
    }

    private Action.ActionResult soundRecordStop() {
        synchronized (playerSync) {
            // With nothing to stop, the action fails instead of passing silently.
            if (recorder == null) return fail("not recording");
            stopRecorder();
        }
        return Action.ActionResult.OK;
    }

    private static void stopRecorder() {
        if (recorder == null) return;
        try {
            // stop can throw, for example when almost nothing was recorded; the exception is
            // logged and release still runs.
            recorder.stop();
        } catch (RuntimeException ex) {
            Logger.logThrowable(TAG, "stop recording", ex);
        }
        recorder.release();
        recorder = null;
    }
}
