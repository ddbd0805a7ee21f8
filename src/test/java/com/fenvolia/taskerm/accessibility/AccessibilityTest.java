/*
 * Runs the lock action (code 248) under Robolectric and checks its effect on the secure setting
 * that lists enabled accessibility services. Each test starts with one other service listed. With
 * the secure settings permission, the action must append this app's service and use it to lock the
 * screen. Without it, the action must fail and leave the list as it was.
 */
package com.fenvolia.taskerm.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import com.fenvolia.taskerm.display.RunAction;
import com.fenvolia.taskerm.util.TaskerApp;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.MyAccessibilityService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The app's accessibility service, switched on through the secure setting when an action needs it. */
@RunWith(RobolectricTestRunner.class)
public class AccessibilityTest {

    private static final String OTHER_SERVICE = "com.example.reader/.Reader";
    private Context app;
    private MyAccessibilityService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ((TaskerApp) app).getInitCompletable().blockingAwait();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        // Listing a service beforehand lets the tests check that ours is added beside it rather
        // than replacing it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, OTHER_SERVICE);
    }

    @After
    public void tearDown() {
        // Only the first test connects a service; in the other the field stays null.
        if (service != null) service.onUnbind(null);
    }

    private static Action lockScreen() {
        Action a = new Action(248);
        a.setArg(1, true);
        return a;
    }

    @Test
    public void turnOffWithLockSwitchesTheServiceOnAndLocksTheScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
        String ours = new ComponentName(app, MyAccessibilityService.class).flattenToString();
        RunAction run = RunAction.run(() -> {
            // the system connects a service once the setting lists it
            String enabled = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            // The setting is a colon-separated list of flattened component names; the service is
            // built and connected once, on the first call that finds ours listed.
            if (service == null && Arrays.asList(enabled.split(":")).contains(ours)) {
                service = Robolectric.buildService(MyAccessibilityService.class).create().get();
                service.onServiceConnected();
            }
        }, lockScreen());
        assertEquals(run.error, Action.ActionResult.OK, run.result);
        // Ours is appended after the existing entry with the colon separator, giving "other:ours".
        assertEquals(OTHER_SERVICE + ":" + ours, Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES));
        // Exactly one global action, the screen lock, reached the connected service.
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN), shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void withoutSecureSettingsTheServiceStaysOffAndTheLockFails() throws Exception {
        RunAction run = RunAction.run(lockScreen());
        assertEquals(Action.ActionResult.Err, run.result);
        assertTrue(run.error, run.error.contains("accessibility service"));
        // Without the permission the list stays exactly as set up.
        assertEquals(OTHER_SERVICE, Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES));
    }
}
