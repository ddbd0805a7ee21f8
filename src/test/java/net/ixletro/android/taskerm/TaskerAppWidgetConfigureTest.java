package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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


/** The widget configure screen: a task picked for a new home screen widget runs, whole, when it is tapped. */
@RunWith(RobolectricTestRunner.class)
public class TaskerAppWidgetConfigureTest {

    private Application app;
    private TaskServiceWatch tasks;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ((TaskerApp) app).getInitCompletable().blockingAwait();
        TaskServiceWatch.dropLoadedData();
        AppUtil.getDsclPrefs(app).edit().putBoolean("dscl", true).commit();
        Task lights = TaskerDataStore.newTask();
        lights.setName("Lights");
        lights.setIcon(new ActionIcon(app.getResources(), R.drawable.cust_warning));
        for (String name : new String[] { "%LightA", "%LightB" }) {
            Action set = new Action(547);
            set.setArg(0, name);
            set.setArg(1, "on");
            lights.addAction(set);
            TaskerVariables.clearVar(app, name);
        }
        TaskerDataStore.getActiveData(app).addTask(lights);
    }

    @After
    public void tearDown() {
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

    @Test
    public void theTaskPickedForANewWidgetRunsWholeWhenTheWidgetIsTapped() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int rid = widgets.createWidget(TaskerAppWidgetProvider.class, R.layout.appwidget_short);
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
        shadowOf(screen).clickMenuItem(android.R.id.home);
        ShadowLooper.idleMainLooper();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(rid, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals("Lights", TaskerAppWidgetConfigure.loadTask(app, rid).getName());

        tasks = new TaskServiceWatch();
        widgets.getViewFor(rid).findViewById(R.id.root_layout).performClick();
        ShadowLooper.idleMainLooper();
        tasks.awaitFinished(1);
        assertEquals("on", TaskerVariables.getStored(app, "%LightA"));
        assertEquals("on", TaskerVariables.getStored(app, "%LightB"));
    }
}
