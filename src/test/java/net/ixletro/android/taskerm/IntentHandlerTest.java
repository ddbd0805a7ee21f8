/*
 * Opens the handler activities with the intents that other apps or the system would send, and
 * checks the effect of each: a task run, a file moved or a profile's task queued. The shortcut
 * test creates ExecuteService itself and listens for task ends through a queue, so it can wait for
 * runs on other threads. tearDown stops all runs and destroys that service when a test made it.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.text.SpannableStringBuilder;

import com.fenvolia.taskerm.monitor.MonitorHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The activities that other apps and the system open: an app shortcut's click runs its task, a
 * task file opened from elsewhere lands in the tasks folder, and the assistant request reaches
 * the monitor's Assist event, the long press of search its event.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentHandlerTest {

    private Application app;
    /**
     * Set only by the shortcut test and null otherwise, which tearDown checks.
     */
    private ServiceController<ExecuteService> executor;
    /**
     * Receives one execution id per finished task from the listener; polled with a timeout so a
     * stuck run fails the test.
     */
    private final LinkedBlockingQueue<Integer> finished = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        ExecuteService.stopAll(app);
        if (executor != null) executor.destroy();
    }

    @Test
    public void appShortcutClickRunsItsTask() throws Exception {
        Task lamp = new Task(-1);
        lamp.setName("Lamp");
        Action set = new Action(547);
        set.setArg(0, "%Lit");
        set.setArg(1, "on");
        lamp.addAction(set);
        TaskerDataStore.getActiveData(app).addTask(lamp);
        // Shortcut slot 0 names the task; updateShortcuts below builds the dynamic shortcut from
        // it.
        AppUtil.getPrefs(app).edit().putString("appShortcutTask0", "Lamp").commit();

        // the service that runs tasks, heard when each ends
        executor = Robolectric.buildService(ExecuteService.class).create();
        executor.get().addListener(new ExecuteService.ActionCallback() {
            // Each state report is counted here as one finished task.
            public void getTaskStates(int exeID, int flags) { finished.add(exeID); }
            public void notifyStatus(int exeID, int actionIndex, int flags) { }
            public void notifyChange(int exeID, int stageIndex, int actionCode, int sflags) { }
            public void notifyText(int exeID, int stageIndex, int actionCode, Action.ActionResult status,
                                   SpannableStringBuilder err, int sflags, int nextStageIndex) { }
        });
        ShortcutUtils.updateShortcuts(app);
        Intent click = null;
        for (ShortcutInfo s : app.getSystemService(ShortcutManager.class).getDynamicShortcuts())
            if ("Lamp".contentEquals(s.getShortLabel())) click = s.getIntent();
        assertNotNull(click);

        // Opening the handler with the click's intent is what starts the run.
        Robolectric.buildActivity(IntentHandler.class, click).create();
        // the shortcut's Perform Task, then the task it names
        for (int i = 0; i < 2; i++) assertNotNull("task finished", finished.poll(20, TimeUnit.SECONDS));
        // Lamp's one action has set %Lit to on.
        assertEquals("on", TaskerVariables.getStored(app, "%Lit"));
        // Removed so the stored data no longer holds Lamp.
        TaskerDataStore.getActiveData(app).deleteTask(lamp.getId());
    }

    @Test
    public void openedTaskFileMovesIntoTheTasksFolder() throws Exception {
        File download = new File(app.getCacheDir(), "Morning.tsk.xml");
        // Written into the cache and handed to the handler by a file: URI.
        AppUtil.writeStringToFile("<TaskerData/>", download, false);

        Robolectric.buildActivity(IntentHandler.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + download.getPath()))).create();

        // Moved, not copied: the source is gone and the file is in Task.getDirectory() under the
        // same name.
        assertFalse(download.exists());
        assertTrue(new File(Task.getDirectory(), "Morning.tsk.xml").exists());
    }

    /** The monitor with one profile of this event, its task queued when the handler opens with the intent. */
    private static boolean opensProfileOf(int event, Class<? extends android.app.Activity> handler, Intent intent) {
        // A monitor with one profile, named "On" plus the event number, whose context is that
        // event.
        MonitorHarness monitor = new MonitorHarness();
        monitor.profile("On" + event, new EventContext(event));
        monitor.start();
        try {
            Robolectric.buildActivity(handler, intent).create();
            // True when the profile's task was queued after the handler opened.
            return MonitorHarness.awaitQueued("On" + event);
        } finally {
            // In finally so the monitor stops even when the activity or the wait throws.
            monitor.stop();
        }
    }

    @Test
    public void assistRequestRunsTheAssistProfile() {
        assertTrue(opensProfileOf(201, AssistHandler.class, new Intent("android.intent.action.ASSIST")));
    }

    @Test
    public void longPressOfSearchRunsItsProfile() {
        assertTrue(opensProfileOf(216, LongPressSearch.class, new Intent(Intent.ACTION_SEARCH_LONG_PRESS)));
    }
}
