/*
 * Drives the Settings screen as a user would. Main's options menu starts it, two boxes are ticked,
 * and Back plus a pause must store them. With the external-access tick stored, a broadcast naming
 * a task must run it, and reopening the same intent must show both boxes ticked. Finally, action
 * 147 run through TaskRun must start Settings scrolled to its Monitor section. open lays the
 * window out by hand so the heights and tops the test checks are real values.
 */
package net.ixletro.android.taskerm;

import static com.fenvolia.taskerm.action.TaskRun.action;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvolia.taskerm.action.TaskRun;
import com.fenvolia.taskerm.util.TaskerApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

/** The settings screen, opened from Main's menu and by Show Tasker M Prefs, on a 720x1280 phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TaskServiceWatch.dropLoadedData();
    }

    /** Opens the screen that intent, as the app started it, names. */
    private ActivityController<Settings> open(Intent intent) {
        // Fails early if the intent names another activity, so the test proves the app itself
        // started Settings.
        assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
        ActivityController<Settings> screen = Robolectric.buildActivity(Settings.class, intent).setup();
        ShadowLooper.idleMainLooper();
        View decor = screen.get().getWindow().getDecorView();
        // 720x1280 pixels is the configured w360dp-h640dp screen at xhdpi's 2x density (360 × 2 =
        // 720). Until this measure and layout run, views have zero heights and tops.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        return screen;
    }

    private static CheckBox shown(Settings screen, int box, int label) {
        // The label is the first child of the box's parent, and it must read the given string
        // resource.
        assertEquals(screen.getString(label), ((TextView) ((ViewGroup) screen.findViewById(box).getParent()).getChildAt(0)).getText().toString());
        // A positive height shows the box was laid out on screen.
        assertTrue(screen.findViewById(box).getHeight() > 0);
        return screen.findViewById(box);
    }

    @Test
    public void ticksFromMainsMenuAreStoredLetOtherAppsRunTasksAndShowTickedAgainAndShowPrefsOpensATab() throws Exception {
        ((TaskerApp) app).getInitCompletable().blockingAwait();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // Selects the menu item whose title matches the settings word, as a tap on it would.
        for (int i = 0; i < menu.size(); i++)
            if (main.getString(R.string.word_settings).contentEquals(menu.getItem(i).getTitle())) main.onOptionsItemSelected(menu.getItem(i));
        Intent opened = shadowOf(main).getNextStartedActivity();
        ActivityController<Settings> screen = open(opened);
        CheckBox ext = shown(screen.get(), R.id.allow_ext_checkbox, R.string.settings_allow_ext_label);
        CheckBox log = shown(screen.get(), R.id.logging_enable_checkbox, R.string.settings_logging_enable_label);
        assertFalse(ext.isChecked());
        ext.performClick();
        log.performClick();
        // Back is sent as a down event and then an up event.
        screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.get().isFinishing());
        screen.pause();   // as Android pauses the finishing screen
        // The pref checks come after the pause, since the test expects the ticks to be stored by
        // then.
        assertTrue(AppUtil.getPrefs(app).getBoolean("aExt", false));
        assertTrue(AppUtil.getPrefs(app).getBoolean("lEnable", false));

        // Id -1 is added straight to the active data, so the broadcast can find the task by its
        // name.
        Task outside = new Task(-1);
        outside.setName("Outside");
        outside.addAction(action(547, "%Ran", "yes"));
        TaskerDataStore.getActiveData(app).addTask(outside);
        TaskServiceWatch watch = new TaskServiceWatch();
        // The task is named in the EXTRA_TASK extra, and the run is expected because aExt was just
        // stored as true.
        new ReceiverStaticRunTasks().onReceive(app, new Intent("net.ixletro.android.tasker.ACTION_TASK").putExtra(ExecuteService.EXTRA_TASK, "Outside"));
        // Waits for one task run to finish and stops the watch before the variable is read.
        watch.awaitFinished(1);
        watch.stop(app);
        assertEquals("yes", TaskerVariables.getStored(app, "%Ran"));

        // The same intent is opened again, so the ticks shown can only come from the stored prefs.
        Settings again = open(opened).get();
        assertTrue(shown(again, R.id.allow_ext_checkbox, R.string.settings_allow_ext_label).isChecked());
        assertTrue(shown(again, R.id.logging_enable_checkbox, R.string.settings_logging_enable_label).isChecked());

        // Show Tasker M Prefs opens it at the tab that its argument names
        TaskRun run = new TaskRun();
        // The argument 1 selects the tab. The run must start an activity on the app, which the
        // next line picks up.
        run.run(action(147, 1));
        run.close();
        ScrollView scroll = open(shadowOf(app).getNextStartedActivity()).get().findViewById(R.id.content_scroller);
        // Monitor is the second child of the scroller's content.
        View monitor = ((ViewGroup) scroll.getChildAt(0)).getChildAt(1);
        assertEquals("Monitor", ((TextView) ((ViewGroup) monitor).getChildAt(0)).getText().toString());
        assertTrue(monitor.getTop() > 0);
        // The scroll must land exactly on that section's top. That top is above zero, so Monitor
        // is not simply the first section.
        assertEquals(monitor.getTop(), scroll.getScrollY());
    }
}
