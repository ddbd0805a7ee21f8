/*
 * Checks the dynamic launcher shortcuts that ShortcutHelper builds from prefs. setUp adds a task
 * named Kettle whose action carries %KettleOn and yes, and clears that variable first. The tests
 * store appShortcutTask0 and asactions, call refreshShortcuts, then read ShortcutManager's dynamic
 * list. Kettle's shortcut must start IntentHandler into running the task, and its icon must have
 * drawn pixels. Storing asactions false must empty the list.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;

import com.fenvolia.taskerm.util.TaskerApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The launcher's app shortcuts: one set to a task runs that task when picked. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutUtilsTest {

    private Application app;
    private ShortcutManager shortcuts;
    /**
     * Set only by the test that runs a task; tearDown stops it just when it was set.
     */
    private TaskServiceWatch tasks;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ((TaskerApp) app).getInitCompletable().blockingAwait();
        TaskServiceWatch.dropLoadedData();
        Task kettle = TaskerDataStore.newTask();
        kettle.setName("Kettle");
        Action set = new Action(547);
        set.setArg(0, "%KettleOn");
        set.setArg(1, "yes");
        kettle.addAction(set);
        TaskerDataStore.getActiveData(app).addTask(kettle);
        // Cleared so that a later "yes" can only come from this test's run.
        TaskerVariables.clearVar(app, "%KettleOn");
        shortcuts = app.getSystemService(ShortcutManager.class);
    }

    @After
    public void tearDown() {
        if (tasks != null) tasks.stop(app);
    }

    @Test
    public void anAppShortcutSetToATaskRunsItWhenPicked() throws Exception {
        // appShortcutTask0 names the task for slot 0, and asactions true is the switch the last
        // test turns off.
        AppUtil.getPrefs(app).edit().putString("appShortcutTask0", "Kettle").putBoolean("asactions", true).commit();
        ShortcutHelper.refreshShortcuts(app, false);

        ShortcutInfo kettle = null;
        for (ShortcutInfo s : shortcuts.getDynamicShortcuts())
            if ("Kettle".contentEquals(s.getShortLabel())) kettle = s;
        assertNotNull("the task's shortcut is offered", kettle);
        // The shortcut's id must be slot 0's id, tying it to the pref slot that named the task.
        assertEquals(ShortcutUtils.getShortcutId(0), kettle.getId());

        // the launcher starts the shortcut's intent
        tasks = new TaskServiceWatch();
        // Only create is run, and the test expects that to be enough for IntentHandler to act on
        // the shortcut's intent.
        Robolectric.buildActivity(IntentHandler.class, kettle.getIntent()).create();
        // The variable is read only after one task run has finished.
        tasks.awaitFinished(1);
        assertEquals("yes", TaskerVariables.getStored(app, "%KettleOn"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the icon draws
    public void aTaskWithoutAnIconGetsADrawnDefaultIconOnItsShortcut() {
        AppUtil.getPrefs(app).edit().putString("appShortcutTask0", "Kettle").putBoolean("asactions", true).commit();
        ShortcutHelper.refreshShortcuts(app, false);

        Bitmap icon = null;
        for (ShortcutInfo s : shortcuts.getDynamicShortcuts())
            if ("Kettle".contentEquals(s.getShortLabel())) icon = s.getIcon().getBitmap();
        int drawn = 0;
        for (int x = 0; x < icon.getWidth(); x++)
            for (int y = 0; y < icon.getHeight(); y++)
                if (icon.getPixel(x, y) == 0xff000000) drawn++;
        assertTrue("the icon is drawn, not left blank", drawn > 0);
    }

    @Test
    public void appShortcutsSwitchedOffAreRemoved() {
        AppUtil.getPrefs(app).edit().putBoolean("asactions", true).commit();
        ShortcutHelper.refreshShortcuts(app, true);
        List<ShortcutInfo> offered = shortcuts.getDynamicShortcuts();
        assertFalse(offered.isEmpty());
        // With no last task yet, fewer shortcuts than getShortcutCount may be offered.
        assertTrue("no last task yet: no shortcut for it", offered.size() < ShortcutHelper.getShortcutCount());

        AppUtil.getPrefs(app).edit().putBoolean("asactions", false).commit();
        ShortcutHelper.refreshShortcuts(app, true);
        // With asactions stored false, the refresh leaves no dynamic shortcuts.
        assertTrue(shortcuts.getDynamicShortcuts().isEmpty());
    }
}
