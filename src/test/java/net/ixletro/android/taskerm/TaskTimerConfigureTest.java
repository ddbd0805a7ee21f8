/*
 * Tests the countdown widget's timer. A task with a TaskTimer is saved against a widget id, and
 * TaskTimerConfigure is opened for that id through the "rid" extra. The number pickers in its
 * dialog then set the time. The second test fires the provider's update and then its alarm, each
 * less than a second after the last, and checks the timer still counts down. Saved tasks are read
 * back with TaskerAppWidgetConfigure.loadTask.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TaskTimerConfigureTest {

    /**
     * Collects every NumberPicker depth-first, so they come in layout order.
     */
    private static void pickers(View v, List<NumberPicker> found) {
        if (v instanceof NumberPicker)
            found.add((NumberPicker) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                pickers(((ViewGroup) v).getChildAt(i), found);
    }

    @Test
    public void theTimeSetInTheTimerDialogStartsTheWidgetsTimer() {
        // a countdown widget on the home screen, showing a task with a one minute timer
        int widget = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidget(TaskerAppWidgetCountdownProvider.class, R.layout.appwidgetcountdown);
        Task task = TaskerDataStore.createTask();
        task.setTimer(new TaskTimer(60));
        TaskerAppWidgetConfigure.saveTask(RuntimeEnvironment.getApplication(), widget, task);

        TaskTimerConfigure screen = Robolectric.buildActivity(TaskTimerConfigure.class,
                new Intent(RuntimeEnvironment.getApplication(), TaskTimerConfigure.class).putExtra("rid", widget)).setup().get();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> fields = new ArrayList<>();
        pickers(dialog.getWindow().getDecorView(), fields);
        assertEquals(4, fields.size());
        // days, hours, minutes, seconds: the timer's minute shows
        assertEquals(1, fields.get(2).getValue());
        // Setting 5 minutes and 30 seconds gives 5 × 60 + 30 = 330 seconds, the total checked
        // below.
        fields.get(2).setValue(5);
        fields.get(3).setValue(30);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Confirming the dialog finishes the screen, saves the new total and leaves the timer
        // running, not just set.
        assertTrue(screen.isFinishing());
        TaskTimer timer = TaskerAppWidgetConfigure.loadTask(screen, widget).getTimer();
        assertTrue(timer.isRunning());
        assertEquals(330, timer.getTotalSeconds());
    }

    /** Widget updates less than a second apart still count down the time that passed in all. */
    @Test
    public void updatesLessThanASecondApartStillCountDown() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int widget = shadowOf(manager).createWidget(TaskerAppWidgetCountdownProvider.class, R.layout.appwidgetcountdown);
        Task task = TaskerDataStore.createTask();
        TaskTimer started = new TaskTimer(60);
        // The timer is started before saving, so the widget's saved timer is already counting
        // down.
        started.start();
        task.setTimer(started);
        TaskerAppWidgetConfigure.saveTask(app, widget, task);

        // the home screen refreshes the widget, then its countdown alarm comes
        Thread.sleep(600);
        new TaskerAppWidgetCountdownProvider().onUpdate(app, manager, new int[]{widget});
        Thread.sleep(600);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Takes the intent saved in the next scheduled alarm's PendingIntent and hands it straight
        // to onReceive, as the alarm would deliver it.
        new TaskerAppWidgetCountdownProvider().onReceive(app,
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent());
        // More than a second has passed in total, so the total must now be below 60.
        assertTrue(TaskerAppWidgetConfigure.loadTask(app, widget).getTimer().getTotalSeconds() < 60);
    }
}
