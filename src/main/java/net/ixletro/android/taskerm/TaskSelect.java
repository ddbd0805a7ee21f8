/*
 * Lets the user pick one named task from the saved data file and returns its name as the data URI
 * of the result intent. onCreate reads the store, builds parallel name and icon arrays, and shows
 * a radio list dialog. The dialog's handler either returns the chosen name or finishes with
 * RESULT_CANCELED; read failures and an empty task list also finish cancelled.
 */
package net.ixletro.android.taskerm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class TaskSelect extends MyActivity {

  private String[] taskNames;
  private ActionIcon[] tasks;

  @Override
  public void onCreate(Bundle icicle) {

    super.onCreate(icicle);

    // Any exit other than a selection reports cancellation.
    setResult (RESULT_CANCELED);

    TaskerDataStore taskStore = loadTaskStore();
    if (taskStore != null)
      loadTaskList(taskStore);

    // Null names mean the store could not be read, and a message has already been shown.
    if (taskNames == null) {
      finish();
    }
    else {
      if (taskNames.length == 0) {
        AppUtil.showShortMessageRes(this, R.string.f_no_named_tasks);
        finish();
      }
      else {
        RadioListDialog.newInstanceFromResource(this, new Handler() {
          public void handleMessage(Message msg) {
            // Message 1 carries the chosen name under the key text; message 99 closes without a
            // result.
            if (msg.what == 1)
              returnSelectedTask(msg.getData().getString("text"));
            else if (msg.what == 99)
              finish();
          }

          }, R.string.dt_task_select)
            .applyItems(taskNames, tasks)
            .setIcon(ThemeUtils.getThemedIconId(this, R.attr.iconTaskerHome))
            .show(this);
      }
    }
  }


  private void returnSelectedTask(String taskName)
  {
    Intent intent = new Intent();
    // The task name is returned as the intent's data URI.
    intent.setData(Uri.parse(taskName));
    setResult(RESULT_OK, intent);
    finish();
  }

  private TaskerDataStore loadTaskStore()
  {
    TaskerDataStore taskStore = new TaskerDataStore();

    try {

      // Without the file the store is returned unread; a read failure, running out of memory or a
      // too-new version shows a message and returns null.
      if (AppUtil.deviceFileExists(this, "autobackup.xml")) {

        if (!taskStore.readDevice(this, "autobackup.xml")) {
          AppUtil.showWarningRes(this, R.string.warn_read_existing_datafile);
          return null;
        }
      }
    }
    catch (OutOfMemoryError oom) {
      AppUtil.showErrorRes(this, R.string.oom);
      return null;
    }
    catch (PackedObject.VersionTooNewException vte) {
      AppUtil.showShortMessage(this, vte.getVersionMessage(this));
      return null;
    }

    return taskStore;
  }

  private void loadTaskList(TaskerDataStore tasks)
  {
    // Names and icons come from the same sorted list, so index i of both arrays describes one
    // task; empty icons become null entries.
    ArrayList<Task> unexportedTasks = tasks.getSortedTasks(-2, Task.SortOrder.Alpha);
    ArrayList<String> names = tasks.getTaskNames(unexportedTasks);

    this.tasks = new ActionIcon[names.size()];
    this.taskNames = new String[names.size()];

    for (int i = 0; i < names.size(); i++) {

      this.taskNames[i] = names.get(i);
      this.tasks[i] = unexportedTasks.get(i).getIcon();
      if (this.tasks[i].isEmpty())
        this.tasks[i] = null;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    this.taskNames = null;
    this.tasks = null;
  }

}
