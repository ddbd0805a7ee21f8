/*
 * Runs the audio actions through TaskRun and reads their effect back from AudioManager, system
 * settings and the broadcasts the application sent. A fresh TaskRun per test is closed afterwards.
 * Robolectric gives each test a new application, so volume, ringer and settings state does not
 * carry from one test to another.
 */
package net.ixletro.android.taskerm;

import static com.fenvolia.taskerm.action.TaskRun.action;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.provider.Settings;

import com.fenvolia.taskerm.action.TaskRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Audio actions, run as tasks through ExecuteService. */
@RunWith(RobolectricTestRunner.class)
public class ExecuteAudioTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private TaskRun run;

    @Before
    public void setUp() {
        run = new TaskRun();
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void volumesSetTheirStreamWithinItsRangeAndTellOthers() {
        run.run(action(307, 5, false, false));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The last broadcast sent is the volume notice naming the music stream; the default -1
        // makes a missing extra fail.
        Intent told = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("org.openintents.audio.action_volume_update", told.getAction());
        assertEquals(AudioManager.STREAM_MUSIC, told.getIntExtra("org.openintents.audio.extra_stream_type", -1));

        // 999 is above any stream's maximum, so the alarm volume ends at getStreamMaxVolume, and
        // the music level from the first step stays at 5.
        run.run(action(303, 999, true, false));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_ALARM), am.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aVolumeOrSilentModeFromAVariableTakesItsValue() {
        TaskerVariables.storeValue(app, "%Glev", "6", null);
        TaskerVariables.storeValue(app, "%Smode", "1", null);
        // The level is null in action(...), so the variable set below supplies it; the silent-mode
        // action gets its first argument the same way.
        Action volume = action(307, null, false, false), silent = new Action(310);
        volume.getIntArg(0).setVariable("%Glev");   // as the editor stores a variable in a number argument
        silent.getIntArg(0).setVariable("%Smode");
        run.run(volume);
        // The stored text "6" of %Glev is read at run time and used as the level.
        assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        run.run(silent);
        // The value 1 from %Smode picks vibrate, as the literal 1 does in the next test.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, am.getRingerMode());
    }

    @Test
    public void switchesSetToggleAndSilentModePicksTheRingerMode() {
        run.run(action(254, true));
        assertTrue(am.isSpeakerphoneOn());
        // Choice 2 toggles the state set just before, so the speakerphone turns off.
        run.run(action(254, (Integer) 2 /* Toggle */));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertFalse(am.isSpeakerphoneOn());

        run.run(action(301, true));
        assertTrue(am.isMicrophoneMute());

        run.run(action(310, 1 /* Vibrate */));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, am.getRingerMode());
        run.run(action(310, 0 /* Off */));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
    }

    @Test
    public void soundEffectsAndHapticFeedbackWriteTheirSystemSettings() throws Exception {
        // Granted first, because the actions write system settings.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        ContentResolver cr = app.getContentResolver();
        run.run(action(136, true));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertEquals(1, Settings.System.getInt(cr, Settings.System.SOUND_EFFECTS_ENABLED));

        // Starting haptic feedback at 0 makes 1 the toggle's expected result.
        Settings.System.putInt(cr, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
        run.run(action(177, (Integer) 2 /* Toggle */));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertEquals(1, Settings.System.getInt(cr, Settings.System.HAPTIC_FEEDBACK_ENABLED));
    }

    @Test
    public void ringtoneSetsTheTypesDefaultByTitle() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "android.permission.READ_MEDIA_AUDIO");
        // A current alarm default is set, so clearing it can be seen.
        Settings.System.putString(app.getContentResolver(), Settings.System.ALARM_ALERT, "content://media/internal/audio/media/1");
        // An unknown title matches no ringtone and the action fails.
        run.run(action(457, 0 /* Alarm */, "No Such Sound"));
        assertEquals(Action.ActionResult.Err, run.result());

        run.run(action(457, 0 /* Alarm */, RingtoneUtil.getSilentTitle()));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        // The silent title clears the alarm default, so it reads back as null.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }
}
