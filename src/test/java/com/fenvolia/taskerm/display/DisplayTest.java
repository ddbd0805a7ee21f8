/*
 * Checks three screen actions against Robolectric's settings provider and display shadows. The
 * dark mode action and the poke action run as tasks through RunAction. The screen-off controller
 * is driven directly as an RxJava Completable. Each test sets up the shared application and
 * content resolver in setUp, then reads back the secure, system and global settings, the started
 * activities or the display state that the code under test leaves behind.
 */
package com.fenvolia.taskerm.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import com.fenvolia.taskerm.genericaction.ActivityGenericAction;
import com.fenvolia.taskerm.inputoutput.ToggleMode;
import com.fenvolia.taskerm.util.TaskerApp;

import io.reactivex.observers.TestObserver;

import net.ixletro.android.taskerm.Action;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Dark mode and turning the screen off, through the secure and system settings. */
@RunWith(RobolectricTestRunner.class)
public class DisplayTest {

    /**
     * The application context, which must be a TaskerApp; setUp casts it to reach the init
     * completable.
     */
    private Context app;
    /**
     * Resolver that both the tests and the code under test read and write settings through, so
     * values written by one are seen by the other.
     */
    private ContentResolver settings;

    @Before
    public void setUp() {
        // Each test starts with the app fully initialised, because the actions and controller
        // below depend on its init completable having finished.
        app = RuntimeEnvironment.getApplication();
        ((TaskerApp) app).getInitCompletable().blockingAwait();
        settings = app.getContentResolver();
        // Grants the secure-settings write permission so the code under test runs as an app that
        // holds it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
    }

    @Test
    public void darkModeActionWritesTheNightModeSetting() throws Exception {
        // The action is built from code 361, which this test treats as dark mode; argument 0
        // carries a ToggleMode ordinal.
        Action on = new Action(361);
        on.setArg(0, ToggleMode.On.ordinal());
        RunAction run = RunAction.run(on);
        // The error text comes first so that it becomes the failure message when the result is not
        // OK.
        assertEquals(run.error, Action.ActionResult.OK, run.result);
        // The default of 0 means that an unwritten setting fails the check; 2 is UiModeManager's
        // MODE_NIGHT_YES.
        assertEquals(2, Settings.Secure.getInt(settings, "ui_night_mode", 0));
    }

    @Test
    public void screenOffBlanksTheScreenUntilItIsOffThenRestoresTheSettings() throws Exception {
        // Three distinctive starting values, each different from what the controller writes, so
        // the later asserts tell "blanked" apart from "restored".
        Settings.System.putInt(settings, "screen_off_timeout", 60000);
        Settings.System.putInt(settings, "screen_brightness", 120);
        Settings.Global.putInt(settings, "stay_on_while_plugged_in", 3);
        Display display = ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplays()[0];
        // The display starts on; the controller's Completable is expected to stay pending until
        // the display leaves this state.
        shadowOf(display).setState(Display.STATE_ON);

        // The controller's work runs off the test thread, so the started activity and the written
        // settings are polled for rather than read at once.
        TestObserver<Void> done = new ScreenOffController(app).keepScreenOn(true).test();
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        Intent blank = null;
        // One 10-second budget covers both polls below.
        long deadline = System.currentTimeMillis() + 10000;
        while ((blank = shadowApp.peekNextStartedActivity()) == null && System.currentTimeMillis() < deadline) Thread.yield();
        assertNotNull(blank);
        assertEquals(ActivityTurnScreenOff.class.getName(), blank.getComponent().getClassName());
        // the activity is started before the settings are written
        while (Settings.Global.getInt(settings, "stay_on_while_plugged_in", 3) != 0 && System.currentTimeMillis() < deadline) Thread.yield();
        // While blanked: a timeout of 1000 ms and brightness 0, with stay-on-while-plugged cleared
        // so charging cannot keep the screen lit.
        assertEquals(1000, Settings.System.getInt(settings, "screen_off_timeout", 0));
        assertEquals(0, Settings.System.getInt(settings, "screen_brightness", -1));
        assertEquals(0, Settings.Global.getInt(settings, "stay_on_while_plugged_in", -1));

        // Turning the display off is what lets the controller finish and put back the values it
        // replaced.
        shadowOf(display).setState(Display.STATE_OFF);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        done.assertComplete();
        // After completion the three settings are back to 60000, 120 and 3 exactly as seeded.
        assertEquals(60000, Settings.System.getInt(settings, "screen_off_timeout", 0));
        assertEquals(120, Settings.System.getInt(settings, "screen_brightness", -1));
        assertEquals(3, Settings.Global.getInt(settings, "stay_on_while_plugged_in", -1));
    }

    @Test
    public void pokeDisplayOpensAScreenThatTurnsTheScreenOnOverTheLockScreen() throws Exception {
        Display display = ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplays()[0];
        // The display starts off, so the poke has a screen to turn on.
        shadowOf(display).setState(Display.STATE_OFF);
        Action poke = new Action(806);
        // Argument 0 is set to 100; the test only needs the action to succeed with it.
        poke.setArg(0, 100);
        // A one-element array lets the lambda below store the activity it builds, since captured
        // locals must be effectively final.
        ActivityGenericAction[] host = {null};
        RunAction run = RunAction.run(() -> {
            // the system opens the screen that the action starts
            Intent start = host[0] == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() : null;
            // The host is built only once; after that getNextStartedActivity is no longer called,
            // so later turns leave the started-activity queue alone.
            if (start != null) host[0] = Robolectric.buildActivity(ActivityGenericAction.class, start).setup().get();
        }, poke);
        assertEquals(run.error, Action.ActionResult.OK, run.result);
        assertNotNull(host[0]);
        int flags = host[0].getWindow().getAttributes().flags;
        // Masks the window flags down to the two under test, so other flags the activity sets do
        // not affect the comparison.
        assertEquals(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                flags & (WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON));
        assertTrue(shadowOf(host[0]).getTurnScreenOn());
        // Running the posted main-thread work lets the host finish itself once its job is done.
        ShadowLooper.idleMainLooper();
        assertTrue(host[0].isFinishing());
    }
}
