/*
 * Runs a one-action Custom Setting task through ExecuteService. The test then checks that the
 * value was written into the global settings table and that the same value was read back into the
 * variable named in argument 4. The permission and app initialisation must come first, and the
 * service must be created before runTask.
 */
package com.fenvolia.taskerm.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;

import com.fenvolia.taskerm.util.TaskerApp;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.Task;
import net.ixletro.android.taskerm.TaskerVariables;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Custom Setting in a task: ExecuteService hands it to its helper (SecureSettingExecutor), which
 * writes the setting and reads it back into the variable that the action names.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureSettingExecutorTest {
    /**
     * Argument 0 picks the settings table, and 0 is used as the global one, which is why the value
     * is read back through Settings.Global.
     */
    private static final int CUSTOM_SETTING = 235, GLOBAL = 0;

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The task runs on the service's own work, so it is stopped here to keep it from reaching
        // into the next test.
        ExecuteService.stopAll(app);
    }

    @Test
    public void aCustomSettingIsWrittenAndReadBackIntoItsVariable() {
        ((TaskerApp) app).getInitCompletable().blockingAwait();
        // The permission is granted before anything runs, because writing a setting of this kind
        // needs it.
        shadowOf(app).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
        Robolectric.buildService(ExecuteService.class).create();

        Action setting = new Action(CUSTOM_SETTING);
        setting.setArg(0, GLOBAL);
        // The name has a test prefix, so nothing else in the settings table uses it.
        setting.setArg(1, "taskerm_test_level");
        setting.setArg(2, "42");
        setting.setArg(3, false);
        setting.setArg(4, "%Readback");
        Task task = new Task(-1);
        task.addAction(setting);
        ExecuteService.runTask(app, task);

        // The task runs off the test thread. The loop idles until the variable is stored or 10
        // seconds pass, and the assertions below then report a timeout as wrong values.
        long end = System.currentTimeMillis() + 10000;
        while (TaskerVariables.getStored(app, "%Readback").isEmpty() && System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper();
        assertEquals("42", Settings.Global.getString(app.getContentResolver(), "taskerm_test_level"));
        assertEquals("42", TaskerVariables.getStored(app, "%Readback"));
    }
}
