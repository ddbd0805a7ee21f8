package net.ixletro.android.taskerm;

import static com.fenvolia.taskerm.action.TaskRun.action;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.fenvolia.taskerm.action.TaskRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The Tasker actions, each run as a task through ExecuteService. */
@RunWith(RobolectricTestRunner.class)
public class ExecuteTaskerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final TaskerDataStore data = TaskerDataStore.getActiveData(app);
    private TaskRun run;
    private Task task;

    @Before
    public void setUp() {
        run = new TaskRun();
        task = new Task(-1);
        task.setName("Greet");
        task.addAction(new Action(548));
        data.addTask(task);
    }

    @After
    public void tearDown() {
        data.deleteTask(task.getId());
        run.close();
    }

    @Test
    public void disableTaskerSwitchesTheMonitorOff() {
        assertTrue(MonitorService.isEnabled(app));
        run.run(action(139));
        assertFalse(MonitorService.isEnabled(app));
    }

    @Test
    public void editTaskOpensTheNamedTaskInTheEditor() {
        run.run(action(142, "Greet"));
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(MacroEdit.class.getName(), i.getComponent().getClassName());
        assertEquals(task.getId(), i.getIntExtra("tid", -1));

        run.run(action(142, "Nobody"));
        assertEquals(Action.ActionResult.Err, run.result());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void profileStatusSetsAndTogglesTheProfile() {
        TaskerProfile p = new TaskerProfile(77);
        p.setName("Morning");
        data.addProfile(p, 0);
        try {
            run.run(action(159, "Morning", 0));
            assertFalse(data.getProfileByName("Morning").isEnabled());
            run.run(action(159, "Morning", 2));
            assertTrue(data.getProfileByName("Morning").isEnabled());
            run.run(action(159, "Morning", 2));
            assertFalse(data.getProfileByName("Morning").isEnabled());
            run.run(action(159, "Evening", 1));
            assertEquals(Action.ActionResult.Err, run.result());
        } finally {
            data.deleteProfile(77);
        }
    }

    @Test
    public void setAppShortcutsPointsTheShortcutsAtTheTasks() {
        run.run(action(161, "", "Greet"));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertNull(Settings.getShortcutTaskName(app, 0));
        assertEquals("Greet", Settings.getShortcutTaskName(app, 1));
        List<ShortcutInfo> shortcuts = app.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        boolean found = false;
        for (ShortcutInfo si : shortcuts) found |= "Greet".contentEquals(si.getShortLabel());
        assertTrue(found);
    }
}
