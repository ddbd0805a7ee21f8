/*
 * Runs the media actions against Robolectric's media player, recorder, audio manager, camera, USB
 * and media store shadows. Tracks are empty files registered with ShadowMediaPlayer under a
 * duration, so playback, skipping and track ends run on the main looper's clock. ExecuteMedia
 * keeps its player and recorder in static fields, so tearDown stops playback before closing the
 * run. Nested ScannerProvider, OpeningUsbManager and RecordingConnection stand in for the media
 * store and the USB device to record what the actions send.
 */
package net.ixletro.android.taskerm;

import static com.fenvolia.taskerm.action.TaskRun.action;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.media.session.MediaSession;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.view.KeyEvent;

import com.fenvolia.taskerm.action.TaskRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The Media category's built-in actions, each run as a task through ExecuteService. */
@RunWith(RobolectricTestRunner.class)
public class ExecuteMediaTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File sd = Environment.getExternalStorageDirectory();
    private TaskRun run;

    @Before
    public void setUp() {
        run = new TaskRun();
    }

    @After
    public void tearDown() {
        // Stops any player still going: it is held statically and would otherwise carry into the
        // next test.
        run.run(action(449, true));
        run.close();
    }

    /** A file the shadow player knows as a track of the length given. */
    private File track(String path, int millis) throws Exception {
        // The file only has to exist; its length comes from the MediaInfo registered for its path.
        File f = new File(sd, path);
        f.getParentFile().mkdirs();
        f.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
        return f;
    }

    private void assertOk() {
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
    }

    private File playing() {
        // Maps the player's data source to a name under dir/, "?" for any other file, and null
        // when nothing plays.
        MediaPlayer mp = ExecuteMedia.getPlayer();
        if (mp == null) return null;
        for (String name : new String[]{"a.mp3", "b.ogg", "sub/c.mp3"})
            if (shadowOf(mp).getDataSource().equals(DataSource.toDataSource(new File(sd, "dir/" + name).getPath()))) return new File(name);
        return new File("?");
    }

    @Test
    public void musicPlaySkipsAndStopsAndTestMediaReadsThePosition() throws Exception {
        track("m/song.mp3", 60000);
        // Playback starts at 10 seconds, and the position reads back as "10".
        run.run(action(445, "m/song.mp3", 10, false, 3, true));
        assertOk();
        assertTrue(ExecuteMedia.getPlayer().isPlaying());
        assertArrayEquals(new String[]{"10"}, run.run(action(343, 3, "", "%pos"), "%pos"));

        // Skipping 5 seconds from 10 lands at 15000 ms.
        run.run(action(451, 5));
        assertEquals(15000, ExecuteMedia.getPlayer().getCurrentPosition());
        // Going back 20 seconds from 15 stops at 0.
        run.run(action(453, 20));                                // not before the start
        assertEquals(0, ExecuteMedia.getPlayer().getCurrentPosition());

        run.run(action(449, false));
        assertOk();
        assertNull(ExecuteMedia.getPlayer());
        assertArrayEquals(new String[]{"%pos"}, run.run(action(343, 3, "", "%pos"), "%pos"));  // nothing plays: no position
        run.run(action(451, 5));
        assertEquals(Action.ActionResult.Err, run.result());
        // A missing file fails to play.
        run.run(action(445, "m/gone.mp3", 0, false, 3, true));
        assertEquals(Action.ActionResult.Err, run.result());
    }

    @Test
    public void musicPlayWaitsForTheEndUnlessTheTaskGoesOn() throws Exception {
        track("m/short.mp3", 3000);
        // Each call moves the main looper a second on, so the 3-second track ends and the task can
        // go on, leaving no player.
        run.whileRunning = () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        run.run(action(445, "m/short.mp3", 0, false, 3, false));
        assertOk();
        assertNull(ExecuteMedia.getPlayer());                    // the task went on only when it ended
    }

    @Test
    public void musicPlayDirPlaysTheAudioFilesInTurn() throws Exception {
        track("dir/a.mp3", 2000);
        track("dir/b.ogg", 2000);
        track("dir/sub/c.mp3", 2000);
        track("dir/notes.txt", 2000);
        // Without subdirectories and counting audio files only, the list is a.mp3 then b.ogg;
        // notes.txt and sub/c.mp3 stay out.
        run.run(action(447, "dir", false, true, false, false, 0));
        assertOk();
        assertEquals(new File("a.mp3"), playing());
        // Skipping 0 seconds moves to the next track.
        run.run(action(451, 0));
        assertEquals(new File("b.ogg"), playing());
        run.run(action(451, 0));
        assertEquals(Action.ActionResult.Err, run.result());     // no third track without Subdirs
        run.run(action(453, 0));
        assertEquals(new File("a.mp3"), playing());
        // 3 seconds passes the 2-second track, so b.ogg follows. After it ends nothing plays, as
        // the list does not start over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(new File("b.ogg"), playing());                        // the next track when one ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(playing());

        // With subdirectories the third track, reached by two skips, is sub/c.mp3.
        run.run(action(447, "dir", true, true, false, false, 0));
        assertOk();
        run.run(action(451, 0));
        run.run(action(451, 0));
        assertEquals(new File("sub/c.mp3"), playing());          // subdirectories after the files
        run.run(action(447, "dir", true, false, false, false, 3));
        run.run(action(451, 0));
        run.run(action(451, 0));
        assertEquals(new File("?"), playing());                  // notes.txt: all files
        run.run(action(451, 0));
        assertEquals(Action.ActionResult.Err, run.result());     // at most three tracks
    }

    @Test
    public void mediaControlSendsTheMediaButton() {
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Without an app the key goes through the audio manager as a down then an up event.
        run.run(action(443, 3, true));
        assertOk();
        List<KeyEvent> keys = shadowOf(am).getDispatchedMediaKeyEvents();
        assertEquals(2, keys.size());
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, keys.get(0).getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, keys.get(0).getAction());
        assertEquals(KeyEvent.ACTION_UP, keys.get(1).getAction());

        // With an app argument the button is broadcast to that package instead, and the audio
        // manager's count stays at 2.
        Action toApp = action(443, 0, true);
        toApp.getAppArg(2).setApp("org.example.player", null, "Player");
        run.run(toApp);
        assertOk();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_BUTTON, last.getAction());
        assertEquals("org.example.player", last.getPackage());
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, ((KeyEvent) last.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode());
        assertEquals(2, shadowOf(am).getDispatchedMediaKeyEvents().size());
    }

    /** (Robolectric's MediaController doesn't reach the session's callback: what shows is that the
     *  notification's session took the command instead of a media button.) */
    @Test
    public void mediaControlUsesTheMediaNotificationsSessionWhenAsked() {
        // A session with a media-style notification, for the listener to find once connected.
        MediaSession session = new MediaSession(app, "player");
        Notification n = new Notification.Builder(app, "media").setContentTitle("Song")
                .setStyle(new Notification.MediaStyle().setMediaSession(session.getSessionToken())).build();
        NotificationListenerService listener = Robolectric.buildService(NotificationListenerService.class).create().get();
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        run.run(action(443, 0, true, null, true));
        // Each press dispatches a down and an up event, so halving counts presses.
        assertEquals(1, shadowOf(am).getDispatchedMediaKeyEvents().size() / 2);   // no listener: the media button
        listener.onListenerConnected();
        // Once the listener is connected and sees the media notification, the command goes to its
        // session and no button is sent.
        shadowOf(listener).addActiveNotification("org.example.player", 1, n);
        run.run(action(443, 0, true, null, true));
        assertOk();
        assertEquals(1, shadowOf(am).getDispatchedMediaKeyEvents().size() / 2);   // the session: no button
        listener.onListenerDisconnected();
        run.run(action(443, 0, true, null, true));
        // After disconnecting, the action falls back to the media button, making two presses.
        assertEquals(2, shadowOf(am).getDispatchedMediaKeyEvents().size() / 2);
        session.release();
    }

    @Test
    public void playRingtonePlaysTheTypesDefaultSound() {
        List<DataSource> asked = new ArrayList<>();
        // Records every data source the player is asked for, so the test can see the alarm's
        // default sound was requested.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            asked.add(ds);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        run.run(action(192, 0 /* Alarm */, "", 4));
        assertOk();
        assertTrue(asked.contains(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))));
    }

    @Test
    public void grabMediaButtonHoldsAndReleasesTheSession() {
        // Mode 0 takes the media button session and mode 1 gives it up.
        run.run(action(490, 0, true));
        assertOk();
        assertTrue(MediaButtonSession.isSessionActive());
        run.run(action(490, 1, true));
        assertFalse(MediaButtonSession.isSessionActive());
    }

    @Test
    public void soundRecordRecordsUntilStopped() {
        // Call Out records the voice uplink, into a 3GP file with AMR narrowband.
        run.run(action(455, "rec/memo.3gp", 2 /* Call Out */, 0, 0, 1));
        assertOk();
        MediaRecorder r = ExecuteMedia.recorder;
        ShadowMediaRecorder shadow = shadowOf(r);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(new File(sd, "rec/memo.3gp").getPath(), shadow.getOutputPath());
        assertEquals(MediaRecorder.AudioSource.VOICE_UPLINK, shadow.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, shadow.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, shadow.getAudioEncoder());

        run.run(action(657));
        assertOk();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        // A second stop fails because the recorder was already released.
        run.run(action(657));
        assertEquals(Action.ActionResult.Err, run.result());     // nothing records now
    }

    /** The media store's scanner as MediaScannerConnection calls it: the paths asked for. */
    public static class ScannerProvider extends android.content.ContentProvider {
        /**
         * A thread-safe list, as the scanner may call in on another thread while the test polls
         * it.
         */
        final List<String> scanned = new java.util.concurrent.CopyOnWriteArrayList<>();
        @Override public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            if ("scan_file".equals(method)) scanned.add(arg);
            return new android.os.Bundle();
        }
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(android.net.Uri u) { return null; }
        @Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void scanCardScansEachFileOfTheFolder() throws Exception {
        ScannerProvider store = Robolectric.setupContentProvider(ScannerProvider.class, android.provider.MediaStore.AUTHORITY);
        File a = track("scan/a.mp3", 1000), b = track("scan/in/b.mp3", 1000);
        run.run(action(459, "scan"));
        assertOk();
        // Polls every 20 ms for up to five seconds until both files are scanned; the sets ignore
        // the order, and b.mp3 shows subfolders are scanned too.
        for (long end = System.currentTimeMillis() + 5000; store.scanned.size() < 2 && System.currentTimeMillis() < end; )
            Thread.sleep(20);
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(a.getPath(), b.getPath())), new java.util.HashSet<>(store.scanned));
    }

    @Test
    public void takePhotoWritesTheFrontCamerasPictureInASeries() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers a front camera as camera 0 so the front-camera argument finds one.
        ShadowCamera.addCameraInfo(0, front);
        // pics/me-1.jpg already exists, so the series goes on to pics/me-2.jpg.
        track("pics/me-1.jpg", 1000);
        run.run(action(101, 1, "pics/me", 1, false, true, "", 0, 0, 1, 0));
        assertOk();
        assertTrue(new File(sd, "pics/me-2.jpg").exists());
        // With no camera registered, the same action fails with "no camera".
        ShadowCamera.clearCameraInfo();
        run.run(action(101, 0, "pics/me", 1, false, true, "", 0, 0, 1, 0));
        assertEquals("no camera", run.error());
    }

    /** A USB manager that opens the device it is asked for, as Android does for a device the app may use. */
    @Implements(UsbManager.class)
    public static class OpeningUsbManager extends ShadowUsbManager {
        @Implementation
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            // Gives any device a connection, so the action can open the keyboard without a
            // permission prompt.
            return new UsbDeviceConnection(device);
        }
    }

    /** A device connection that keeps what is sent to the device. */
    @Implements(UsbDeviceConnection.class)
    public static class RecordingConnection extends ShadowUsbDeviceConnection {
        /**
         * Static so the action's connection and the test share one buffer; the test resets it
         * after reading.
         */
        static final ByteArrayOutputStream sent = new ByteArrayOutputStream();

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            sent.write(buffer, 0, length);
            return length;
        }
    }

    @Test
    @Config(shadows = { OpeningUsbManager.class, RecordingConnection.class })
    public void midiPlaySendsTheScoresNotesToTheMidiDevice() throws Exception {
        // An audio-class interface named MIDI with a single bulk OUT endpoint, the path the notes
        // are written to.
        UsbInterface streaming = new UsbInterface(0, 0, "MIDI", UsbConstants.USB_CLASS_AUDIO, 3, 0);
        streaming.setEndpoints(new Parcelable[]{ new UsbEndpoint(UsbConstants.USB_DIR_OUT | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0) });
        UsbConfiguration config = new UsbConfiguration(1, "", 0, 0);
        config.setInterfaces(new Parcelable[]{ streaming });
        UsbDevice keyboard = new UsbDevice.Builder("/dev/bus/usb/001/002", 1, 2, UsbConstants.USB_CLASS_PER_INTERFACE, 0, 0,
                "Maker", "Keys", "1.0", new UsbConfiguration[]{ config }, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override public String getSerial(String packageName) { return "1"; }
                });
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // The true gives the app permission to use the device.
        shadowOf(usb).addOrUpdateUsbDevice(keyboard, true);

        run.run(action(156, 0, 5, 100, "C4 R F#:2"));   // F# in the octave of argument 1 (index 5: octave 4)
        assertOk();
        byte[] sent = RecordingConnection.sent.toByteArray();
        // Cleared right after reading, so bytes from this test don't leak into another.
        RecordingConnection.sent.reset();
        assertArrayEquals(new byte[]{ 9, (byte) 0x90, 60, 100, 8, (byte) 0x80, 60, 0, 9, (byte) 0x90, 66, 100, 8, (byte) 0x80, 66, 0 }, sent);
        // H is not a note name, and the error quotes the word that failed.
        run.run(action(156, 0, 5, 100, "C4 H2"));
        assertEquals("not a note: H2", run.error());
    }
}
