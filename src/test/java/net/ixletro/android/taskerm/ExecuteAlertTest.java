/*
 * Robolectric tests that run alert actions through a TaskRun and check what reached Robolectric's
 * shadows: PCM written to AudioTrack, posted notifications and their channels, text-to-speech
 * calls, vibrator settings and su commands. TaskRun.action builds an Action from a numeric code
 * and positional arguments, run() runs it, and result() and error() report the outcome. The speech
 * test also queues tasks straight into ExecuteService so they run side by side, and uses await()
 * to poll until they reach a state. cycles() counts the rising zero crossings in 16-bit
 * little-endian audio to check a tone's frequency.
 */
package net.ixletro.android.taskerm;

import static com.fenvolia.taskerm.action.TaskRun.action;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;

import com.fenvolia.taskerm.action.TaskRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** The Alert actions, run as tasks through ExecuteService. */
@RunWith(RobolectricTestRunner.class)
public class ExecuteAlertTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TaskRun run;

    @Before
    public void setUp() {
        // A new TaskRun for each test; tearDown closes it even when an assertion has failed.
        run = new TaskRun();
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void beepAndMorsePlayTonesOfTheirFrequencyDurationAndAmplitude() {
        List<byte[]> written = new ArrayList<>();
        // Each buffer is cloned, so the list keeps the bytes as they were when written.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written.add(data.clone());
        // The listener is registered on ShadowAudioTrack statically, so the finally block removes
        // it to keep it from collecting writes in later tests.
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            run.run(action(171, 1000, 50, 50, 3));
            assertEquals(run.error(), Action.ActionResult.OK, run.result());
            assertEquals(1, written.size());
            // 50 ms at 8000 samples per second is 400 samples, two bytes each: 800 bytes.
            assertEquals(50 * 8 * 2, written.get(0).length); // 8 kHz, 16 bit
            int peak = 0;
            // Samples are little-endian: the low byte is masked to 0..255, the high byte is
            // shifted left 8 with its sign, and the cast to short gives the signed sample.
            for (int i = 0; i < written.get(0).length; i += 2)
                peak = Math.max(peak, Math.abs((short) ((written.get(0)[i] & 0xff) | (written.get(0)[i + 1] << 8))));
            // The upper bound 50 * 327 = 16350 scales with the 50 passed in; 100 * 327 = 32700
            // would sit just under the 16-bit maximum of 32767.
            assertTrue("peak " + peak, peak > 15000 && peak <= 50 * 327);
            // 1000 Hz over 0.05 s gives 50 rising crossings, accepted within 2 because the tone's
            // start and end can add or drop one.
            assertEquals(50, cycles(written.get(0)), 2);       // 1000 Hz for 50 ms

            written.clear();
            // A dot of 30 ms is 30 * 8 * 2 = 480 bytes, and a dash is three dots, 1440 bytes. The
            // space in "e t" adds no buffer, so exactly two buffers are written.
            run.run(action(172, "e t", 1000, 100, 50, 3)); // at speed 100 a dot lasts 30 ms
            assertEquals(run.error(), Action.ActionResult.OK, run.result());
            assertEquals(2, written.size());
            assertEquals(30 * 16, written.get(0).length);      // the dot of e
            assertEquals(3 * 30 * 16, written.get(1).length);  // the dash of t
            // The dash lasts 90 ms, so a 1000 Hz tone crosses zero about 90 times.
            assertEquals(90, cycles(written.get(1)), 2);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    /** The cycles of a 16-bit tone: the times that it rises through zero. */
    private static int cycles(byte[] pcm) {
        int n = 0;
        // Starts at i = 2, so each step compares the previous sample with the current one; a
        // crossing is a negative sample followed by one of zero or more. pcm must hold whole
        // 16-bit samples.
        for (int i = 2; i < pcm.length; i += 2)
            if ((short) ((pcm[i - 2] & 0xff) | (pcm[i - 1] << 8)) < 0 && (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)) >= 0) n++;
        return n;
    }

    @Test
    public void notifyPostsOnAChannelWithItsAlertsAndNotifyCancelRemovesItByTitle() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The assertions read back the title, the text, the number 7, the ongoing flag, high
        // importance, the light colour and the vibration pattern "0,100,200".
        run.run(action(523, "Parcel", "at the door", null, 7, true, 5, false, 6 /* Orange */, 500, "", "0,100,200", ""));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertEquals(1, nm.getActiveNotifications().length);
        Notification n = nm.getActiveNotifications()[0].getNotification();
        assertEquals("Parcel", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("at the door", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(7, n.number);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Light colour and vibration are properties of the channel, not of the notification, so
        // they are read from the channel named by getChannelId().
        NotificationChannel channel = nm.getNotificationChannel(n.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertEquals(0xffffa500, channel.getLightColor());
        assertArrayEquals(new long[]{0, 100, 200}, channel.getVibrationPattern());

        // A post with another title adds a second notification instead of replacing the first.
        run.run(action(538, "Other", "", null, 0, "", 3, false));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertEquals(2, nm.getActiveNotifications().length);

        // Cancelling by title removes only the matching notification; the same cancel run again
        // ends Err because none is left.
        run.run(action(779, "Parcel", true));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertEquals(1, nm.getActiveNotifications().length);
        assertEquals("Other", nm.getActiveNotifications()[0].getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        run.run(action(779, "Parcel", true));
        assertEquals(Action.ActionResult.Err, run.result());

        // Two inputs that fail before anything is posted: an empty title, and a vibration pattern
        // with an entry that is not a number.
        run.run(action(536, "", "no title", null, 0, "100", 3, false));
        assertEquals(Action.ActionResult.Err, run.result());
        run.run(action(536, "Buzz", "", null, 0, "100,x", 3, false));
        assertEquals(Action.ActionResult.Err, run.result());
    }

    @Test
    public void sayWaitsUntilSaidSayToFileWritesAndShutUpStops() throws InterruptedException {
        // The shadow engine reports that it is ready only when told; the hook passes SUCCESS to
        // onInit of the newest TextToSpeech so that the Say can go on.
        run.whileRunning = () -> {
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            if (tts != null) shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        };
        run.run(action(559, "hello there", "", 4 /* Alarm */, 5, 5, false, false, false));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("hello there", shadowOf(tts).getLastSpokenText());
        // The stream argument reaches the engine as KEY_PARAM_STREAM in the speak parameters.
        assertEquals(4, ShadowTextToSpeech.getLastParams().getInt(TextToSpeech.Engine.KEY_PARAM_STREAM));

        File out = new File(app.getFilesDir(), "speech/said.wav");
        shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS); // the engine finishes the file
        run.run(action(699, "to a file", "", out.getPath(), 5, 5, false, false));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertEquals("to a file", shadowOf(tts).getLastSynthesizeToFileText());
        assertEquals(out, shadowOf(tts).getLastSynthesizeToFile());

        run.run(action(559, "go on", "", 3, 5, 5, false, false, true));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        // After this Say the engine is not stopped; the next action, which has no arguments, stops
        // it.
        assertFalse(shadowOf(tts).isStopped());
        run.run(action(697));
        assertTrue(shadowOf(tts).isStopped());

        // a Shut Up beside a task that waits on its Say: the engine reports the stop, and the Say ends
        queue("story", action(30, 0, 0, 0, 0, 0), action(559, "a long story", "", 3, 5, 5, true, false, false)); // the Wait hands the worker on
        // The main looper is not idled here, so the engine's progress callbacks are not delivered
        // and the Say keeps waiting until onStop is called by hand below.
        await(() -> "a long story".equals(shadowOf(tts).getLastSpokenText()), false);
        queue("shutUp", action(697));
        await(() -> shadowOf(tts).isStopped(), false);
        // The utterance id is rebuilt as "ExeAlert" plus the current value of ExecuteAlert's
        // static UTTERANCES counter, and it must match the waiting Say's id; onStop(id, true)
        // reports the utterance as interrupted.
        shadowOf(tts).getUtteranceProgressListener().onStop("ExeAlert" + ReflectionHelpers.<AtomicInteger>getStaticField(ExecuteAlert.class, "UTTERANCES").get(), true);
        // Both queued tasks have ended once no task names remain running.
        await(() -> ExecuteService.getRunningTaskNames().isEmpty(), false);

        // two tasks Say at once on the one engine: each hears of its own utterance, and both end
        int spoken = shadowOf(tts).getSpokenTextList().size();
        queue("first", action(30, 0, 0, 0, 0, 0), action(559, "first", "", 3, 5, 5, false, false, false));
        queue("second", action(559, "second", "", 3, 5, 5, false, false, false));
        await(() -> shadowOf(tts).getSpokenTextList().size() == spoken + 2, false);
        // This time the looper is idled so the engine's completion callbacks are delivered; both
        // tasks finish only if each Say gets its own utterance's report.
        await(() -> ExecuteService.getRunningTaskNames().isEmpty(), true);
    }

    /** Queues the actions as a task of the name, to run beside the others. */
    private void queue(String name, Action... actions) {
        // runTask with run.service hands the task to the same service that TaskRun uses.
        Task t = new Task(-1);
        t.setName(name);
        for (Action a : actions) t.addAction(a);
        ExecuteService.runTask(run.service, t);
    }

    /** Waits until done holds; the main looper, where the engine reports, turns only if asked. */
    private static void await(BooleanSupplier done, boolean looper) throws InterruptedException {
        // Gives up after 10 seconds and names the tasks still running, instead of hanging the
        // build.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("running: " + ExecuteService.getRunningTaskNames(), System.currentTimeMillis() < end);
            if (looper) shadowOf(Looper.getMainLooper()).idle();
            // A 10 ms pause between checks leaves time for the service's threads to progress.
            Thread.sleep(10);
        }
    }

    @Test
    public void vibrateAndVibratePatternDriveTheVibrator() {
        Vibrator v = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        run.run(action(61, 300));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertEquals(300, shadowOf(v).getMilliseconds());

        // Spaces around entries are accepted, so "0, 200,100,300" becomes {0, 200, 100, 300}; an
        // entry that is not a number ends Err.
        run.run(action(62, "0, 200,100,300"));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertArrayEquals(new long[]{0, 200, 100, 300}, shadowOf(v).getPattern());

        run.run(action(62, "200,soon"));
        assertEquals(Action.ActionResult.Err, run.result());
    }

    @Test
    public void setLightWritesTheNamedLightsBrightnessThroughSu() throws Exception {
        // try-with-resources closes StandInSu even when an assertion fails.
        try (StandInSu su = new StandInSu()) {
            run.run(action(999, "my light", 128));
            assertEquals(run.error(), Action.ActionResult.OK, run.result());
            // The light's name is single-quoted in the sysfs path, so the shell keeps its space as
            // part of one word.
            assertEquals("[echo 128 > '/sys/class/leds/my light/brightness']", su.commands().toString());
        }
    }

    @Test
    public void setLightFailsWithoutRoot() throws Exception {
        try (StandInSu su = new StandInSu(false)) {   // a device without root; the machine's own su never runs
            run.run(action(999, "red", 255));
            assertEquals(Action.ActionResult.Err, run.result());
            // Besides ending Err, the error text must mention root.
            assertTrue(run.error(), run.error().contains("root"));
        }
    }
}
