/*
 * Runs the settings-dialog actions through TaskRun and checks which activity each one starts,
 * using Robolectric's shadow application. Robolectric's package manager resolves nothing on its
 * own, so addScreen registers a resolver entry for each intent that should exist. A dialog whose
 * intent has no entry must end in Err and start nothing. A fresh TaskRun is made before each test
 * and closed after it.
 */
package net.ixletro.android.taskerm;

import static com.fenvolia.taskerm.action.TaskRun.action;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import com.fenvolia.taskerm.action.TaskRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings dialogs (category 30), run as tasks through ExecuteService. */
@RunWith(RobolectricTestRunner.class)
public class ExecuteSettingsDialogTest {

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

    /**
     * Makes the intent resolvable by giving the shadow package manager a ResolveInfo for it. The
     * started intent is later compared with the intent itself, not with the package and class
     * names set here.
     */
    private void addScreen(Intent intent) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.android.settings";
        ri.activityInfo.name = "Screen";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, ri);
    }

    @Test
    public void aSettingsDialogOpensItsScreenOrFailsWhenNoneIsThere() {
        addScreen(new Intent(Settings.ACTION_WIFI_SETTINGS));
        run.run(action(206));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started.getAction());
        // Masking with the flag checks only that FLAG_ACTIVITY_NEW_TASK is set, whatever other
        // flags the action adds, since the action starts the screen from a service context.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // This screen is reached by explicit component rather than by action string, so the check
        // below compares components.
        Intent battery = new Intent().setComponent(new ComponentName("com.android.settings", "com.android.settings.BatteryInfo"));
        addScreen(battery);
        run.run(action(251));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertEquals(battery.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());

        run.run(action(232)); // sound settings: no screen here
        // No ResolveInfo was added for this one, so the action must end in Err, and the null next
        // activity shows that nothing was started.
        assertEquals(Action.ActionResult.Err, run.result());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void applicationSettingsWithAnAppOpensThatAppsDetails() {
        // The resolver entry must carry the same package: data URI the action builds, otherwise it
        // would not match; the URI reads back as the string package:com.example.app.
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", "com.example.app", null));
        addScreen(details);
        run.run(action(216, "com.example.app"));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:com.example.app", started.getDataString());
    }
}
