/*
 * Runs App Info as the first action of a task, followed by Variable Set actions that copy its
 * outputs into globals. The test then reads those globals from the stored variables. setUp
 * installs two fake packages, adds usage stats and creates ExecuteService. Each test waits for the
 * last global, because the actions run in order.
 */
package com.fenvolia.taskerm.inputoutput;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.fenvolia.taskerm.util.TaskerApp;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.Task;
import net.ixletro.android.taskerm.TaskerVariables;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * An action's output object becomes its task's variables: ExecuteService runs App Info, whose
 * result (AppBasic, prefix "app") OutputFiller reads through its output getters; the next action
 * of the task copies them into globals.
 */
@RunWith(RobolectricTestRunner.class)
public class OutputFillerTest {
    /**
     * 547 is Variable Set: argument 0 is the name and argument 1 the value.
     */
    private static final int APP_INFO = 335, VARIABLE_SET = 547;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ((TaskerApp) app).getInitCompletable().blockingAwait();
        // Both packages are installed for every test, so the single-app test also shows that only
        // the named package is reported.
        install("com.example.mail", "Mail");
        install("com.example.maps", "Maps");
        // usage access, which App Info asks for, shows as usage stats that can be read
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.mail")
                        .setFirstTimeStamp(1).setLastTimeStamp(2).build());
        // The service is created after the packages and stats exist, so the task sees them when it
        // runs.
        Robolectric.buildService(ExecuteService.class).create();
    }

    @After
    public void tearDown() {
        ExecuteService.stopAll(app);
    }

    /**
     * The label is set through nonLocalizedLabel, and that text is what shows up as "%app_name",
     * for example "Mail".
     */
    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Runs App Info for packages, then sets each global to its value, and waits for the last. */
    private void runAppInfo(String packages, String... globalsAndValues) {
        // App Info's arguments are given in order: an output bundle, the package list in argument
        // 1, empty text and two false flags.
        Task task = new Task(-1);
        Action info = new Action(APP_INFO);
        info.getBundleArg(0);
        info.setArg(1, packages);
        info.setArg(2, "");
        info.setArg(3, false);
        info.setArg(4, false);
        task.addAction(info);
        // The varargs alternate global name and value, so an odd count fails at i + 1.
        for (int i = 0; i < globalsAndValues.length; i += 2) {
            Action set = new Action(VARIABLE_SET);
            set.setArg(0, globalsAndValues[i]);
            set.setArg(1, globalsAndValues[i + 1]);
            task.addAction(set);
        }
        ExecuteService.runTask(app, task);
        // Waiting on the last global is enough because it is set last. At least one pair is
        // needed, or this index is negative.
        String last = globalsAndValues[globalsAndValues.length - 2];
        long end = System.currentTimeMillis() + 10000;
        while (TaskerVariables.getStored(app, last).isEmpty() && System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper();
    }

    @Test
    public void oneAppsOutputsBecomeTheTasksVariables() {
        // One package gives plain variables, so "%app_package" is "com.example.mail" and
        // "%app_name" is "Mail".
        runAppInfo("com.example.mail", "%Pkg", "%app_package", "%Label", "%app_name");
        assertEquals("com.example.mail", TaskerVariables.getStored(app, "%Pkg"));
        assertEquals("Mail", TaskerVariables.getStored(app, "%Label"));
    }

    @Test
    public void severalAppsFillOneArrayPerOutput() {
        // Two packages joined by "/" make each output an array: "%app_name1" is Mail, "%app_name2"
        // is Maps, and "%app_package(#)" is the element count, 2.
        runAppInfo("com.example.mail/com.example.maps",
                "%First", "%app_name1", "%Second", "%app_name2", "%Count", "%app_package(#)");
        assertEquals("Mail", TaskerVariables.getStored(app, "%First"));
        assertEquals("Maps", TaskerVariables.getStored(app, "%Second"));
        assertEquals("2", TaskerVariables.getStored(app, "%Count"));
    }
}
