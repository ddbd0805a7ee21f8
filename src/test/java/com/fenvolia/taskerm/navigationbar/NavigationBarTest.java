/*
 * Checks, under Robolectric, that NavigationBarTasks.convertCommand rewrites navigation bar
 * buttons that hold tasks into key entries. It also checks that launching ActivityReceiveKey with
 * a key's app-category intent queues that button's task and then finishes the screen. setUp stores
 * three named tasks in the active data before each test. tearDown stops ExecuteService, since
 * nothing ever runs the queued tasks. Queue checks go through MonitorHarness: awaitQueued waits
 * for a task to appear, while queued checks only once.
 */
package com.fenvolia.taskerm.navigationbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.fenvolia.taskerm.monitor.MonitorHarness;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.Task;
import net.ixletro.android.taskerm.TaskerDataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** Navigation bar buttons that run tasks: each becomes a key whose app category opens ActivityReceiveKey. */
@RunWith(RobolectricTestRunner.class)
public class NavigationBarTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TaskerDataStore data = TaskerDataStore.getActiveData(app);
        // These names match the task(...) entries in the command strings the tests convert.
        for (String name : new String[]{"NavLights", "NavMorning", "NavEvening"}) {
            Task task = new Task(-1);
            task.setName(name);
            task.addAction(new Action(547));
            data.addTask(task);
        }
    }

    @After
    public void tearDown() {
        // the pressed keys' tasks stay queued: no task service runs here
        ExecuteService.stopAll(app);
    }

    /** What the system opens when a key of the bar is pressed: the main activity of the key's app category. */
    private static Intent press(String category) {
        // makeMainSelectorActivity builds an ACTION_MAIN launcher intent whose selector carries
        // the category, so resolving the selector finds the activity registered for that category.
        return Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, category);
    }

    /**
     * Turns the checked IllegalAccessException into an AssertionError, so lambdas handed to await
     * can read a field reflectively.
     */
    private static Object get(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void taskButtonBecomesAKeyWhosePressRunsTheTask() {
        // The name lookup passed in returns null for every name. In the expected result, a button
        // listing two tasks joined by =:= keeps only its first task in the key's uri, and the two
        // buttons get consecutive key numbers in their order.
        String converted = new NavigationBarTasks(app).convertCommand("back;home;task(NavMorning=:=NavEvening);task(NavLights)", name -> null);
        assertEquals("back;home;key(64:" + IconProvider.URIS.taskUri("NavMorning") + ");key(65:"
                + IconProvider.URIS.taskUri("NavLights") + ")", converted);

        // the system opens the default activity that its package manager finds for the key's selector
        ResolveInfo found = app.getPackageManager().resolveActivity(press(Intent.CATEGORY_APP_EMAIL).getSelector(), PackageManager.MATCH_DEFAULT_ONLY);
        // The email category's selector resolves to ActivityReceiveKey, the screen that takes the
        // key presses.
        assertEquals(ActivityReceiveKey.class.getName(), found.activityInfo.name);
        ActivityController<ActivityReceiveKey> key = Robolectric.buildActivity(ActivityReceiveKey.class, press(Intent.CATEGORY_APP_EMAIL)).create();
        // Pressing the email key queues NavLights, the task of the second button, and the screen
        // then finishes itself.
        assertTrue(MonitorHarness.awaitQueued("NavLights"));
        assertTrue(MonitorHarness.await(key.get()::isFinishing));
    }

    @Test
    public void pressingTwiceRunsTheButtonsSecondTaskAndAKeyWithoutTasksJustCloses() throws Exception {
        new NavigationBarTasks(app).convertCommand("task(NavMorning=:=NavEvening)", name -> null);
        // no button took the calendar's key (this first screen also readies the classes, so the two presses come quickly)
        ActivityReceiveKey calendar = Robolectric.buildActivity(ActivityReceiveKey.class, press(Intent.CATEGORY_APP_CALENDAR)).create().get();
        assertTrue(MonitorHarness.await(calendar::isFinishing));
        ActivityController<ActivityReceiveKey> key = Robolectric.buildActivity(ActivityReceiveKey.class, press(Intent.CATEGORY_APP_BROWSER)).create();
        // a person's second press comes after the first has been taken in: the screen then collects the presses
        Field collecting = ActivityReceiveKey.class.getDeclaredField("disposable");
        collecting.setAccessible(true);
        assertTrue(MonitorHarness.await(() -> get(collecting, key.get()) != null));
        // newIntent hands the second press to the running instance instead of creating another
        // screen.
        key.newIntent(press(Intent.CATEGORY_APP_BROWSER));
        assertTrue(MonitorHarness.awaitQueued("NavEvening"));
        // Two presses of one key run the button's second task, NavEvening, and not its first.
        assertFalse(MonitorHarness.queued("NavMorning"));
        assertTrue(MonitorHarness.await(key.get()::isFinishing));
    }
}
