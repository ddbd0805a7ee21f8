/*
 * Checks that internal broadcasts run tasks through ReceiverStaticInternal and that widget
 * providers drop a widget's stored task. setUp waits for the app's init, drops TaskServiceWatch's
 * loaded data and adds a "Lights" task whose one action takes %LightsBy and %caller1, then clears
 * %LightsBy. Each test reads that variable to see whether the task ran and which caller ran it. A
 * TaskServiceWatch is created just before each trigger so that it counts only the tasks the
 * trigger causes, and tearDown stops it.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.fenvolia.taskerm.util.TaskerApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;


/**
 * The app's internal broadcasts run tasks: a tap on a task widget and a task button of the
 * notification reach ExecuteService through ReceiverStaticInternal; a widget's stored task goes
 * with the widget.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverStaticInternalTest {

    private Application app;
    /**
     * Stays null in the widget-removal test, which runs no task; tearDown checks for that.
     */
    private TaskServiceWatch tasks;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ((TaskerApp) app).getInitCompletable().blockingAwait();
        // Runs before Lights is added, so the dropped data cannot include the new task.
        TaskServiceWatch.dropLoadedData();
        Task lights = TaskerDataStore.newTask();
        lights.setName("Lights");
        Action set = new Action(547);
        set.setArg(0, "%LightsBy");
        set.setArg(1, "%caller1");
        lights.addAction(set);
        TaskerDataStore.getActiveData(app).addTask(lights);
        // Clears %LightsBy so that a value left by an earlier test cannot satisfy the checks.
        TaskerVariables.clearVar(app, "%LightsBy");
    }

    @After
    public void tearDown() {
        if (tasks != null) tasks.stop(app);
    }

    @Test
    public void aTapOnATaskWidgetRunsItsTask() throws Exception {
        // as TaskerAppWidgetConfigure stores a widget for a named task: one Perform Task action
        Action perform = new Action(130);
        // The widget's task performs the named task "Lights", so a tap finishes two tasks: the
        // widget's own task and Lights.
        perform.setParam(0, "Lights");
        Task widgetTask = TaskerDataStore.newTask();
        widgetTask.addAction(perform);
        widgetTask.setName("Lights");
        // The label, not the name, becomes the widget's text, as the assertion below checks.
        widgetTask.setLabel("Lamp");
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager shadowManager = shadowOf(manager);
        int rid = shadowManager.createWidget(TaskerAppWidgetProvider.class, R.layout.appwidget_short);
        // The task is saved before onUpdate, so the update can put the task's label into the
        // widget's views.
        TaskerAppWidgetConfigure.saveTask(app, rid, widgetTask);
        shadowManager.getAppWidgetProviderFor(rid).onUpdate(app, manager, new int[] { rid });

        android.view.View widget = shadowManager.getViewFor(rid);
        assertEquals("Lamp", ((TextView) widget.findViewById(R.id.text)).getText().toString());
        tasks = new TaskServiceWatch();
        // The click on root_layout fires the widget's PendingIntent; idling the main looper
        // delivers it.
        widget.findViewById(R.id.root_layout).performClick();
        ShadowLooper.idleMainLooper();

        // 2: the widget's own task plus the Lights task that it performs.
        tasks.awaitFinished(2);
        // Only non-empty is required, because the caller value that a widget passes is not pinned
        // down here.
        assertFalse("the widget's task ran", TaskerVariables.getStored(app, "%LightsBy").isEmpty());
    }

    @Test
    public void aNotificationTaskButtonRunsTheNamedTaskOnly() throws Exception {
        // Both intents go straight to ReceiverStaticInternal with type 2; the task's name is the
        // host of the task: URI, and "Darkness" names no stored task.
        Intent unknown = new Intent("net.ixletro.android.tasker.MNUM", Uri.parse("task://Darkness"))
                .setClass(app, ReceiverStaticInternal.class).putExtra("type", 2);
        Intent known = new Intent("net.ixletro.android.tasker.MNUM", Uri.parse("task://Lights"))
                .setClass(app, ReceiverStaticInternal.class).putExtra("type", 2);
        tasks = new TaskServiceWatch();
        app.sendBroadcast(unknown);
        app.sendBroadcast(known);
        ShadowLooper.idleMainLooper();

        // One finish is awaited; noneMoreFinished then confirms that the unknown name did not
        // start a second task, and "nbutton" is the caller that the notification button passes.
        tasks.awaitFinished(1);
        assertEquals("nbutton", TaskerVariables.getStored(app, "%LightsBy"));
        assertTrue("the unknown task ran nothing", tasks.noneMoreFinished());
    }

    @Test
    public void aRemovedWidgetForgetsItsTaskAndSoDoesTheAlarmOfAnUnknownOne() {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int rid = shadowOf(manager).createWidget(TaskerAppWidgetProvider.class, R.layout.appwidget_short);
        TaskerAppWidgetConfigure.saveTask(app, rid, TaskerDataStore.newTask());
        // An id the widget host never created, with a task stored under it all the same.
        int gone = rid + 100;
        TaskerAppWidgetConfigure.saveTask(app, gone, TaskerDataStore.newTask());

        // the countdown alarm of a widget that the host doesn't list
        app.sendBroadcast(new Intent("net.ixletro.android.tasker.WIDGETY",
                Uri.fromParts("TaskerAppWidgetCountdownProvider", Integer.toString(gone), null))
                .setClass(app, TaskerAppWidgetCountdownProvider.class));
        ShadowLooper.idleMainLooper();
        // The countdown alarm for an id the host doesn't list removes that id's task and leaves
        // rid's task alone.
        assertNull(TaskerAppWidgetConfigure.loadTask(app, gone));
        assertNotNull(TaskerAppWidgetConfigure.loadTask(app, rid));

        // The deleted broadcast for rid must remove the task stored under rid.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(app, TaskerAppWidgetProvider.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, rid));
        ShadowLooper.idleMainLooper();
        assertNull(TaskerAppWidgetConfigure.loadTask(app, rid));
    }
}
