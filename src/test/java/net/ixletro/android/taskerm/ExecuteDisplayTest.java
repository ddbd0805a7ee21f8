/*
 * Runs the display actions through TaskRun and reads their effect back from system settings,
 * KeyguardHelper, KeyguardManager and UiModeManager. ok runs one action and asserts success, using
 * the action's error text as the message.
 */
package net.ixletro.android.taskerm;

import static com.fenvolia.taskerm.action.TaskRun.action;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.UiModeManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

import com.fenvolia.taskerm.action.TaskRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Display category's actions, each run as a task through ExecuteService. */
@RunWith(RobolectricTestRunner.class)
public class ExecuteDisplayTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TaskRun run;

    @Before
    public void setUp() {
        run = new TaskRun();
    }

    @After
    public void tearDown() {
        run.close();
    }

    private void ok(Action a) {
        run.run(a);
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
    }

    private int system(String key) {
        // -1 marks an unset key, so a write that never happened fails the comparison.
        return Settings.System.getInt(app.getContentResolver(), key, -1);
    }

    @Test
    public void brightnessTimeoutAndRotateWriteTheirSystemSettings() {
        ok(action(810, 77));
        assertEquals(77, system(Settings.System.SCREEN_BRIGHTNESS));
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        // The mode was set to 0 just before, so the toggle must give 1.
        ok(action(808, 2)); // toggle
        assertEquals(1, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
        ok(action(812, 30, 2, 1));
        // The arguments 30, 2 and 1 combine as 30 + 60 × (2 + 60 × 1) = 3750 seconds, stored in
        // milliseconds as 3,750,000.
        assertEquals(1000 * (30 + 60 * (2 + 60)), system(Settings.System.SCREEN_OFF_TIMEOUT));
        ok(action(822, 0));
        assertEquals(0, system(Settings.System.ACCELEROMETER_ROTATION));
    }

    @Test
    public void keyguardIsDisabledAndBackAndSystemLockNeedsTheDeviceAdmin() {
        ok(action(150, 0));
        assertFalse(KeyguardHelper.isKeyguardEnabled());
        // Choice 2 turns the keyguard back on after choice 0 disabled it.
        ok(action(150, 2));
        assertTrue(KeyguardHelper.isKeyguardEnabled());

        KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // Locking fails without an active device admin and the keyguard stays unlocked; once the
        // admin is set, the same action succeeds.
        run.run(action(16));
        assertEquals(Action.ActionResult.Err, run.result());
        assertFalse(km.isKeyguardLocked());
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(MyDeviceAdminReceiver.getComponentName(app));
        ok(action(16));
        assertTrue(km.isKeyguardLocked());
    }

    @Test
    public void carModeAndNightModeFollowTheirChoices() {
        UiModeManager ui = (UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE);
        ok(action(988, 1, true));
        assertEquals(Configuration.UI_MODE_TYPE_CAR, ui.getCurrentModeType());
        assertEquals(UiModeManager.ENABLE_CAR_MODE_GO_CAR_HOME, shadowOf(ui).getLastFlags());
        // A toggle from car mode returns to the normal mode type.
        ok(action(988, 2, false)); // toggle: off again
        assertEquals(Configuration.UI_MODE_TYPE_NORMAL, ui.getCurrentModeType());

        ok(action(989, 1));
        assertEquals(UiModeManager.MODE_NIGHT_YES, ui.getNightMode());
        // Toggling from yes gives no; choice 2 then sets auto.
        ok(action(989, 3)); // toggle
        assertEquals(UiModeManager.MODE_NIGHT_NO, ui.getNightMode());
        ok(action(989, 2));
        assertEquals(UiModeManager.MODE_NIGHT_AUTO, ui.getNightMode());
    }
}
