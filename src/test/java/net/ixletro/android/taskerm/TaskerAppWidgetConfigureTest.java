/*
 * Tests TaskerAppWidgetConfigure, which links a new home screen widget to a task. setUp drops the
 * loaded data, sets the "dscl" pref, and adds a task "Lights" whose two actions store "on" in
 * %LightA and %LightB, clearing both variables first. configure() opens the screen for a widget
 * id, picks Lights from its list dialog and leaves through the home item. The tests then tap the
 * widget, change its text through TaskRun, or set a countdown timer. TaskServiceWatch is made only
 * when a task must run, and tearDown stops it.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenvolia.taskerm.action.TaskRun;
import com.fenvolia.taskerm.util.TaskerApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;


/** The widget configure screen: a task picked for a new home screen widget runs, whole, when it is tapped. */
@RunWith(RobolectricTestRunner.class)
public class TaskerAppWidgetConfigureTest {

    private Application app;
    private TaskServiceWatch tasks;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ((TaskerApp) app).getInitCompletable().blockingAwait();
        // Clears the loaded slots, so the active data that Lights joins below is read fresh for
        // each test.
        TaskServiceWatch.dropLoadedData();
        // commit writes the pref synchronously, so it is in place before any screen opens.
        AppUtil.getDsclPrefs(app).edit().putBoolean("dscl", true).commit();
        Task lights = TaskerDataStore.newTask();
        lights.setName("Lights");
        lights.setIcon(new ActionIcon(app.getResources(), R.drawable.cust_warning));
        for (String name : new String[] { "%LightA", "%LightB" }) {
            Action set = new Action(547);
            set.setArg(0, name);
            set.setArg(1, "on");
            lights.addAction(set);
            // Each variable is cleared, so finding "on" after the tap shows this test's run set
            // it.
            TaskerVariables.clearVar(app, name);
        }
        // Lights goes into the active data, where configure() finds it in the picker's list.
        TaskerDataStore.getActiveData(app).addTask(lights);
    }

    @After
    public void tearDown() {
        // Only tests that run a task set tasks, so the others have nothing to stop.
        if (tasks != null) tasks.stop(app);
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    /** The configure screen of the new widget rid: Lights picked, then done. */
    private TaskerAppWidgetConfigure configure(int rid) {
        // Starts the screen as a launcher does: with ACTION_APPWIDGET_CONFIGURE and the widget id
        // in EXTRA_APPWIDGET_ID.
        Intent start = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, TaskerAppWidgetConfigure.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, rid);
        TaskerAppWidgetConfigure screen = Robolectric.buildActivity(TaskerAppWidgetConfigure.class, start).setup().get();
        ShadowLooper.idleMainLooper();

        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = findList(picker.getWindow().getDecorView());
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if ("Lights".equals(String.valueOf(list.getAdapter().getItem(i)))) row = i;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        ShadowLooper.idleMainLooper();
        // The home item acts as done: the first test shows it saves the pick and finishes with
        // RESULT_OK.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void theTaskPickedForANewWidgetRunsWholeWhenTheWidgetIsTapped() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int rid = widgets.createWidget(TaskerAppWidgetProvider.class, R.layout.appwidget_short);
        TaskerAppWidgetConfigure screen = configure(rid);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result must carry the same widget id it was started with, which a launcher reads
        // back to finish placing the widget.
        assertEquals(rid, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals("Lights", TaskerAppWidgetConfigure.loadTask(app, rid).getName());

        // Made only now, just before the tap, so its listener is on the service when the tap's
        // execution ends.
        tasks = new TaskServiceWatch();
        // Tapping the widget's root_layout runs the saved task.
        widgets.getViewFor(rid).findViewById(R.id.root_layout).performClick();
        ShadowLooper.idleMainLooper();
        // One finished execution with both variables set shows the whole task ran, not just its
        // first action.
        tasks.awaitFinished(1);
        assertEquals("on", TaskerVariables.getStored(app, "%LightA"));
        assertEquals("on", TaskerVariables.getStored(app, "%LightB"));
    }

    @Test
    public void changeWidgetTextShowsTheTextOnAWidgetMadeWithoutOne() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int rid = widgets.createWidget(TaskerAppWidgetProvider.class, R.layout.appwidget_short);
        configure(rid);
        // A widget configured without text keeps its text view hidden.
        assertEquals(View.GONE, widgets.getViewFor(rid).findViewById(R.id.text).getVisibility());
        TaskRun run = new TaskRun();
        // Action 155 is run with the task name and a text. The widget whose task is Lights then
        // shows that text, and its text view becomes visible.
        run.run(TaskRun.action(155, "Lights", "Lamp on"));
        run.close();
        TextView text = widgets.getViewFor(rid).findViewById(R.id.text);
        assertEquals("Lamp on", text.getText().toString());
        assertEquals(View.VISIBLE, text.getVisibility());
    }

    @Test
    public void aCountdownWidgetFromTheLauncherGetsTheTimerSetOnItsConfigureScreen() throws Exception {
        // the launcher binds a new widget of the countdown provider, then opens its configure screen
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The provider is installed and id 41 bound by hand rather than through createWidget, as a
        // launcher binds a new widget before opening its configure screen.
        AppWidgetProviderInfo countdown = new AppWidgetProviderInfo();
        countdown.provider = new ComponentName(app, TaskerAppWidgetCountdownProvider.class);
        widgets.addInstalledProvider(countdown);
        int rid = 41;
        widgets.bindAppWidgetId(rid, countdown.provider);
        Intent start = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, TaskerAppWidgetConfigure.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, rid);
        TaskerAppWidgetConfigure screen = Robolectric.buildActivity(TaskerAppWidgetConfigure.class, start).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        int row = 0;
        while (!"Lights".equals(String.valueOf(list.getAdapter().getItem(row)))) row++;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        ShadowLooper.idleMainLooper();

        View decor = screen.getWindow().getDecorView();
        // Measures and lays out the screen at 720 × 1280, so a zero width would reveal a timer
        // button that is visible but takes no space.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Button timerButton = screen.findViewById(R.id.button_left_one);
        assertTrue(timerButton.isShown() && timerButton.getWidth() > 0);
        timerButton.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog timerDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<View> pickers = new ArrayList<>();
        findPickers(timerDialog.getWindow().getDecorView(), pickers);
        ((NumberPicker) pickers.get(2)).setValue(5);
        timerDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(screen).clickMenuItem(android.R.id.home);
        ShadowLooper.idleMainLooper();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(5, TaskerAppWidgetConfigure.loadTask(app, rid).getTimer().getInitialMinutes());
    }

    /**
     * Same depth-first walk as findList, but it collects every NumberPicker in layout order.
     */
    private static void findPickers(View v, List<View> found) {
        if (v instanceof NumberPicker) found.add(v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) findPickers(((ViewGroup) v).getChildAt(i), found);
    }
}
