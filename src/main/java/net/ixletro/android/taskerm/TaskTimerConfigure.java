/*
 * Handles a tap on a task timer widget: it loads the task stored for the widget id and pauses a
 * running timer, or, for launch type 1, resets or starts a stopped one. It then saves the task and
 * redraws the widget. Launch type 1 finishes at once; other launch types keep the widget tracked
 * and show a TimerDialog, whose reply may install and start a new timer before the activity
 * finishes. The widget id and launch type go into the saved state so a recreated activity can read
 * them back.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class TaskTimerConfigure extends Activity
{
  private int widgetId = -1;
  private int launchType;
  private Task task;

  @Override
  public void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);

    setTheme(ThemeUtils.getDialogTheme(this));

    // A recreated activity reads its own saved state; a fresh one reads the launching intent's
    // extras.
    if (bundle == null)
      bundle = getIntent().getExtras();

    if (bundle.containsKey("rid")) {

      widgetId = bundle.getInt("rid");
      task = TaskerAppWidgetConfigure.loadTask(this, widgetId);
      if (task == null) {

        Logger.warn("TaskTimerConfigure", "no task stored for widgetID " + widgetId);
        finish();
      }
      else {

        launchType = bundle.getInt("ltpe", 0);

        TaskTimer timer = task.getTimer();

        // A running timer is paused whatever the launch type.
        if (timer.isRunning()) {

          TaskTimer.broadcastChange(this, task, TaskTimer.TimerEvent.Paused);
          timer.stop();
        }
        else {

          if (launchType == 1) {

            // With 0 seconds on the clock the timer is reset to its initial value instead of being
            // started.
            if (timer.getTotalSeconds() == 0) {

              timer.resetToInitial();

              TaskTimer.broadcastChange(this, task, TaskTimer.TimerEvent.Reset);
            }
            else {

              // Read before start(), so the broadcast reports Restarted or Started according to
              // the state the timer had when tapped.
              boolean restart = timer.isAdjustable();

              timer.start();

              TaskTimer.broadcastChange(this, task, restart ? TaskTimer.TimerEvent.Restarted : TaskTimer.TimerEvent.Started);
            }
          }
        }

        refreshWidget();

        if (launchType == 1) {

          finish();
        }
        else {

          // The widget stays tracked while the dialog is open; releaseWidget undoes this when the
          // user leaves or the dialog replies.
          TaskerAppWidgetProvider.trackWidget(widgetId);
          runTimer(task.getTimer(), true);
        }
      }
    }
    else {

      Logger.warn("TaskTimerConfigure", "called without widgetID");
      finish();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    outState.putInt("rid", widgetId);
    outState.putInt("ltpe", launchType);
  }

  @Override
  protected void onUserLeaveHint()
  {
    // Leaving the screen untracks the widget and closes the activity along with its dialog.
    releaseWidget();
    finish();
    super.onUserLeaveHint();
  }


  private void releaseWidget()
  {
    if (widgetId != -1)
      TaskerAppWidgetProvider.untrackWidget(widgetId);
  }

  private void refreshWidget()
  {
    TaskerAppWidgetConfigure.saveTask(this, widgetId, task);
    TaskerAppWidgetProvider.updateWidget(this, TaskerAppWidgetConfigure.getManagerSafe(this), widgetId, task);
  }

  private void runTimer(TaskTimer timer, boolean isStartup)
  {
    TimerDialog.newInstance(this, new Handler() {
    @Override
    public void handleMessage(Message msg) {

      releaseWidget();

      // Reply 0 carries a new timer as a bundle, which replaces the task's timer, is started and
      // saved, with Reset and then Started broadcast; any other reply just closes the activity.
      if (msg.what == 0) {

        TaskTimer timer = new TaskTimer(new PackedObject(msg.getData().getBundle("timer")));
        timer.start();
        task.setTimer(timer);
        refreshWidget();
        TaskTimer.broadcastChange(TaskTimerConfigure.this, task, TaskTimer.TimerEvent.Reset);
        TaskTimer.broadcastChange(TaskTimerConfigure.this, task, TaskTimer.TimerEvent.Started);
      }
      finish();
    }
    }, null, timer, isStartup).show(this);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();

    task = null;
  }

}
