package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.text.SpannableStringBuilder;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The widget configure screen: a task picked for a new home screen widget runs, whole, when it is tapped. */
@RunWith(RobolectricTestRunner.class)
public class TaskerAppWidgetConfigureTest {

    private Application app;
    private ServiceController<ExecuteService> controller;
    private final LinkedBlockingQueue<Integer> finished = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ((TaskerApp) app).getInitCompletable().blockingAwait();
        Field slots = TaskerDataStore.class.getDeclaredField("slots");
        slots.setAccessible(true);
        Arrays.fill((Object[]) slots.get(null), null);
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

    /** The task service, started when it is needed: idle, it stops by itself. */
    private void startTaskService() {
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
        if (controller != null) controller.destroy();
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

        startTaskService();
        widgets.getViewFor(rid).findViewById(R.id.root_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull("task finished", finished.poll(20, TimeUnit.SECONDS));
        assertEquals("on", TaskerVariables.getStored(app, "%LightA"));
        assertEquals("on", TaskerVariables.getStored(app, "%LightB"));
    }
}
