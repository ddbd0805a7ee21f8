package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.text.SpannableStringBuilder;

import com.fenvolia.taskerm.util.TaskerApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The launcher's app shortcuts: one set to a task runs that task when picked. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutUtilsTest {

    private Application app;
    private ShortcutManager shortcuts;
    private ServiceController<ExecuteService> controller;
    private final LinkedBlockingQueue<Integer> finished = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ((TaskerApp) app).getInitCompletable().blockingAwait();
        Field slots = TaskerDataStore.class.getDeclaredField("slots");
        slots.setAccessible(true);
        Arrays.fill((Object[]) slots.get(null), null);
        Task kettle = TaskerDataStore.newTask();
        kettle.setName("Kettle");
        Action set = new Action(547);
        set.setArg(0, "%KettleOn");
        set.setArg(1, "yes");
        kettle.addAction(set);
        TaskerDataStore.getActiveData(app).addTask(kettle);
        TaskerVariables.clearVar(app, "%KettleOn");
        shortcuts = app.getSystemService(ShortcutManager.class);
        controller = Robolectric.buildService(ExecuteService.class).create();
        controller.get().addListener(new ExecuteService.ActionCallback() {
            public void getTaskStates(int exeID, int flags) { finished.add(exeID); }
            public void notifyStatus(int exeID, int actionIndex, int flags) { }
            public void notifyChange(int exeID, int stageIndex, int actionCode, int sflags) { }
            public void notifyText(int exeID, int stageIndex, int actionCode, Action.ActionResult status,
                                   SpannableStringBuilder err, int sflags, int nextStageIndex) { }
        });
    }

    @After
    public void tearDown() {
        ExecuteService.stopAll(app);
        controller.destroy();
    }

    @Test
    public void anAppShortcutSetToATaskRunsItWhenPicked() throws Exception {
        AppUtil.getPrefs(app).edit().putString("appShortcutTask0", "Kettle").putBoolean("asactions", true).commit();
        ShortcutHelper.refreshShortcuts(app, false);

        ShortcutInfo kettle = null;
        for (ShortcutInfo s : shortcuts.getDynamicShortcuts())
            if ("Kettle".contentEquals(s.getShortLabel())) kettle = s;
        assertNotNull("the task's shortcut is offered", kettle);
        assertEquals(ShortcutUtils.getShortcutId(0), kettle.getId());

        // the launcher starts the shortcut's intent
        Robolectric.buildActivity(IntentHandler.class, kettle.getIntent()).create();
        assertNotNull("task finished", finished.poll(20, TimeUnit.SECONDS));
        assertEquals("yes", TaskerVariables.getStored(app, "%KettleOn"));
    }

    @Test
    public void appShortcutsSwitchedOffAreRemoved() {
        AppUtil.getPrefs(app).edit().putBoolean("asactions", true).commit();
        ShortcutHelper.refreshShortcuts(app, true);
        List<ShortcutInfo> offered = shortcuts.getDynamicShortcuts();
        assertFalse(offered.isEmpty());
        assertTrue("no last task yet: no shortcut for it", offered.size() < ShortcutHelper.getShortcutCount());

        AppUtil.getPrefs(app).edit().putBoolean("asactions", false).commit();
        ShortcutHelper.refreshShortcuts(app, true);
        assertTrue(shortcuts.getDynamicShortcuts().isEmpty());
    }
}
