/*
 * Runs the Tasker-category actions through TaskRun against the app's own state. That state covers
 * the active TaskerDataStore, MonitorService's enabled flag, widget tasks saved by
 * TaskerAppWidgetConfigure, app shortcuts, a quick-settings tile service and the run log file.
 * setUp adds a task named Greet with one action to the active data before each test. tearDown
 * deletes Greet and Imported from the active data, and from the passive data when that slot
 * exists, before closing the TaskRun. Tests that start screens read the intent back from the
 * shadow application, and some then build that activity with Robolectric to check what it opens in
 * turn.
 */
package net.ixletro.android.taskerm;

import static com.fenvolia.taskerm.action.TaskRun.action;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.fenvolia.taskerm.action.TaskRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The Tasker actions, each run as a task through ExecuteService. */
@RunWith(RobolectricTestRunner.class)
public class ExecuteTaskerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TaskRun run;
    /**
     * The Greet task that setUp stores and the tests read or extend.
     */
    private Task task;

    @Before
    public void setUp() {
        run = new TaskRun();
        task = new Task(-1);
        task.setName("Greet");
        // Code 548 gives Greet one action; the action-number test adds two more to make three.
        task.addAction(new Action(548));
        TaskerDataStore.getActiveData(app).addTask(task);
    }

    @After
    public void tearDown() {
        // Import Data makes the editors' data the running one: both lose what the tests added
        for (String name : new String[] { "Greet", "Imported" }) {
            forget(TaskerDataStore.getActiveData(app), name);
            // The passive slot is read only after hasSlot confirms it exists.
            if (TaskerDataStore.hasSlot(TaskerDataStore.DataSlot.Passive)) forget(TaskerDataStore.getPassiveData(app), name);
        }
        run.close();
    }

    /**
     * Deletes the named task if the store has one and ignores a missing name, so tearDown works
     * whether or not a test added it.
     */
    private static void forget(TaskerDataStore store, String name) {
        Task t = store.getTaskByName(name);
        if (t != null) store.deleteTask(t.getId());
    }

    @Test
    public void disableTaskerSwitchesTheMonitorOff() {
        // The monitor starts enabled, so the later false shows that the action switched it off.
        assertTrue(MonitorService.isEnabled(app));
        run.run(action(139));
        assertFalse(MonitorService.isEnabled(app));
    }

    @Test
    public void editTaskOpensTheNamedTaskInTheEditor() {
        run.run(action(142, "Greet"));
        Intent i = shadowOf(app).getNextStartedActivity();
        // The editor gets the task's id in the tid extra; the -1 default makes a missing extra
        // fail.
        assertEquals(MacroEdit.class.getName(), i.getComponent().getClassName());
        assertEquals(task.getId(), i.getIntExtra("tid", -1));

        // An unknown task name ends in Err and opens no editor.
        run.run(action(142, "Nobody"));
        assertEquals(Action.ActionResult.Err, run.result());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void editTaskOpensTheActionOfTheGivenNumber() {
        task.addAction(new Action(547));
        task.addAction(new Action(549));
        TaskerDataStore.get(app).addTask(task);   // the editors' copy, which MacroEdit opens
        // With actions 548, 547 and 549 the task has three, so number 4 is out of range and fails
        // with Err, while 3 is accepted.
        run.run(action(142, "Greet", "4"));
        assertEquals(Action.ActionResult.Err, run.result());
        assertNull(shadowOf(app).getNextStartedActivity());

        run.run(action(142, "Greet", "3"));
        // The editor intent is fed to a MacroEdit built by Robolectric. On setup it starts
        // ActionEdit, whose actioncode extra is the zero-based index 2 for the one-based number 3.
        ActivityController<MacroEdit> edit = Robolectric.buildActivity(MacroEdit.class, shadowOf(app).getNextStartedActivity()).setup();
        Intent actionEdit = shadowOf(edit.get()).getNextStartedActivity();
        assertEquals(ActionEdit.class.getName(), actionEdit.getComponent().getClassName());
        assertEquals(2, actionEdit.getIntExtra("actioncode", -1));
        edit.destroy();
    }

    @Test
    public void profileStatusSetsAndTogglesTheProfile() {
        // Profile id 77 is added at position 0. tearDown removes only tasks, so the finally block
        // deletes the profile by that id even when an assert fails.
        TaskerProfile p = new TaskerProfile(77);
        p.setName("Morning");
        TaskerDataStore data = TaskerDataStore.getActiveData(app);
        data.addProfile(p, 0);
        try {
            // Mode 0 disables the profile and mode 2 toggles it, from off to on and back to off;
            // an unknown profile name ends in Err.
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
        // The empty first name leaves shortcut slot 0 unset (null) and Greet fills slot 1; the
        // dynamic shortcuts must then include one labelled Greet.
        run.run(action(161, "", "Greet"));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertNull(Settings.getShortcutTaskName(app, 0));
        assertEquals("Greet", Settings.getShortcutTaskName(app, 1));
        List<ShortcutInfo> shortcuts = app.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        boolean found = false;
        // contentEquals compares the CharSequence label by its characters.
        for (ShortcutInfo si : shortcuts) found |= "Greet".contentEquals(si.getShortLabel());
        assertTrue(found);
    }

    @Test
    public void widgetActionsSetTheWidgetsTimerLabelAndIcon() throws Exception {
        // Creates a countdown widget under the shadow AppWidgetManager and saves a task Tea with a
        // 60-second timer to it; the actions below find the widget by that task name.
        int widget = shadowOf(AppWidgetManager.getInstance(app))
                .createWidget(TaskerAppWidgetCountdownProvider.class, R.layout.appwidgetcountdown);
        Task tea = TaskerDataStore.createTask();
        tea.setName("Tea");
        tea.setTimer(new TaskTimer(60));
        TaskerAppWidgetConfigure.saveTask(app, widget, tea);

        // 30 and 2 give 150 = 30 + 2 × 60 seconds, so the first value counts seconds and the
        // second minutes; setting the timer leaves it stopped.
        run.run(action(546, "Tea", 30, 2, 0, 0));
        TaskTimer timer = TaskerAppWidgetConfigure.loadTask(app, widget).getTimer();
        assertEquals(150, timer.getTotalSeconds());
        assertFalse(timer.isRunning());
        // The second argument is a TimerAction ordinal: Resume starts the timer and Pause stops
        // it, and each state is read back through loadTask.
        run.run(action(544, "Tea", TaskTimer.TimerAction.Resume.ordinal()));
        assertTrue(TaskerAppWidgetConfigure.loadTask(app, widget).getTimer().isRunning());
        run.run(action(544, "Tea", TaskTimer.TimerAction.Pause.ordinal()));
        assertFalse(TaskerAppWidgetConfigure.loadTask(app, widget).getTimer().isRunning());

        run.run(action(155, "Tea", "Brew"));
        assertEquals("Brew", TaskerAppWidgetConfigure.loadTask(app, widget).getLabel());

        // No widget holds a task named Coffee, so the action ends in Err.
        run.run(action(544, "Coffee", 0));
        assertEquals(Action.ActionResult.Err, run.result());

        // an icon from the set Old, then the widgets' icons moved to the set New
        File sets = ImageSelect.getImageDir();
        for (String set : new String[] { "Old", "New" }) {
            // mkdirs returns false when the folder already exists, hence the isDirectory fallback.
            assertTrue(new File(sets, set).mkdirs() || new File(sets, set).isDirectory());
            Files.write(new File(sets, set + "/cup.png").toPath(), new byte[] { 1 });
        }
        ActionIcon icon = new ActionIcon();
        icon.setFilePath(new File(sets, "Old/cup.png").toString());
        // The icon is an ActionIcon object, so it is put into argument 1 with setArg after
        // action() has built the rest.
        Action setIcon = action(152, "Tea");
        setIcon.setArg(1, icon);
        run.run(setIcon);
        assertEquals(new File(sets, "Old/cup.png").toString(), TaskerAppWidgetConfigure.loadTask(app, widget).getIcon().getFilePath());
        // Moving the icons from set Old to set New keeps the file name and changes the folder, so
        // Old/cup.png becomes New/cup.png.
        run.run(action(140, "Old", "New"));
        assertEquals(new File(sets, "New/cup.png").toString(), TaskerAppWidgetConfigure.loadTask(app, widget).getIcon().getFilePath());
    }

    @Test
    public void importDataAddsTheTaskThatTheVariableHolds() {
        Task t = new Task(-1);
        t.setName("Imported");
        t.addAction(new Action(548));
        // The variable holds a single task packed to XML.
        TaskerVariables.storeValue(app, "%Import", t.toPackedObject(0).toXmlString(0), null);

        // With mode 1 this XML ends in Err and adds nothing; mode 0 imports it, and the imported
        // task keeps its action 548.
        run.run(action(153, 1, 0, "%Import")); // not a whole data
        assertEquals(Action.ActionResult.Err, run.result());
        assertNull(TaskerDataStore.getActiveData(app).getTaskByName("Imported"));

        run.run(action(153, 0, 0, "%Import"));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        Task in = TaskerDataStore.getActiveData(app).getTaskByName("Imported");
        assertEquals(548, in.getAction(0).getCode());
    }

    @Test
    public void setQuickSettingsGivesTheTileItsLabelAndStatus() {
        // Tile 1 gets the label Lamp and STATE_UNAVAILABLE, which the Tile2 service must show once
        // it starts listening.
        run.run(action(162, 1, "Lamp", android.service.quicksettings.Tile.STATE_UNAVAILABLE));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        DeviceServices.Tile2 service = org.robolectric.Robolectric.buildService(DeviceServices.Tile2.class).create().get();
        service.onStartListening();
        assertEquals("Lamp", service.getQsTile().getLabel().toString());
        assertEquals(android.service.quicksettings.Tile.STATE_UNAVAILABLE, service.getQsTile().getState());
        // Tile number 3 is not accepted and ends in Err.
        run.run(action(162, 3, "None", 2));
        assertEquals(Action.ActionResult.Err, run.result());
    }

    @Test
    public void showRunlogListsTheRunLogsEntries() throws Exception {
        // A header line comes first, then one line per entry; the two entries must become two list
        // rows, the second showing the name Flash and the status Err.
        Files.write(RunLog.getFile(app).toPath(), ("run log\n20261214 09.15.02 T Running ID12 Morning\n"
                + "20261214 09.15.03 A Err ID12 Flash\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        run.run(action(148));
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(RunLogActivity.class.getName(), shown.getComponent().getClassName());
        RunLogActivity screen = org.robolectric.Robolectric.buildActivity(RunLogActivity.class, shown).setup().get();
        android.view.View decor = screen.getWindow().getDecorView();
        // Measuring and laying out the decor at 720 × 1280 makes the list create its rows; without
        // this, getChildAt would find none.
        decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1280, android.view.View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        FileView log = (FileView) ((android.view.ViewGroup) decor.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, log.getCount());
        android.widget.TextView second = log.getChildAt(1).findViewById(R.id.name);
        assertEquals("Flash", second.getText().toString());
        assertEquals(android.view.View.VISIBLE, second.getVisibility());
        assertEquals("Err", ((android.widget.TextView) log.getChildAt(1).findViewById(R.id.status)).getText().toString());
    }
}
