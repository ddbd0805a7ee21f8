/*
 * Checks TaskSelect, the screen other apps open to pick one of the user's named tasks. setUp waits
 * for the app's init and deletes the auto-backup file. The first test writes a backup holding two
 * named tasks and picks one; the second starts with no backup at all. The list is found by walking
 * the dialog's view tree, and the result intent's data holds the picked task's name.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.fenvolia.taskerm.util.TaskerApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The task picker lists the named tasks of the auto-backup and returns the one picked. */
@RunWith(RobolectricTestRunner.class)
public class TaskSelectTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ((TaskerApp) app).getInitCompletable().blockingAwait();
        // Both tests start without a backup, and the second one depends on that.
        app.deleteFile(TaskerDataStore.AUTO_BACKUP_FILE);
    }

    @Test
    public void thePickedTaskOfTheBackupIsReturned() {
        TaskerDataStore data = new TaskerDataStore();
        for (String name : new String[] { "Kettle", "Blinds" }) {
            Task t = TaskerDataStore.newTask();
            t.setName(name);
            t.addAction(new Action(547));
            data.addTask(t);
        }
        // Writes the auto-backup. A since-time of -1 lies below every task's edit date, so the
        // write is not skipped (TaskerDataStoreTest shows a later time makes it return false).
        assertTrue(data.autoBackup(app, AppUtil.getPrefs(app), app.getResources(), -1, true, true));

        // another app starts the picker by its name, for a result: Android lets it only into an exported screen
        Intent pick = new Intent().setClassName(app.getPackageName(), TaskSelect.class.getName());
        // Another app can only start an exported activity, so the manifest flag is checked as well
        // as the behaviour.
        assertTrue(app.getPackageManager().resolveActivity(pick, 0).activityInfo.exported);
        TaskSelect select = Robolectric.buildActivity(TaskSelect.class, pick).setup().get();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = findList(dialog.getWindow().getDecorView());
        assertEquals(2, list.getAdapter().getCount());
        // The test does not assume the order of the two rows; it finds the row holding "Kettle"
        // first.
        int kettle = "Kettle".equals(String.valueOf(list.getAdapter().getItem(0))) ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(kettle, null, list), kettle, list.getAdapter().getItemId(kettle));
        ShadowLooper.idleMainLooper();

        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The picked task comes back as the result's data URI, whose text is the task's name.
        assertEquals("Kettle", shadowOf(select).getResultIntent().getData().toString());
    }

    @Test
    public void withoutABackupThePickerSaysThereAreNoNamedTasks() {
        TaskSelect select = Robolectric.buildActivity(TaskSelect.class).setup().get();

        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
        // startsWith is used because the toast may carry more text after the resource string.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.f_no_named_tasks)));
    }

    /**
     * Searches the view tree depth-first and returns the first ListView, or null if there is none.
     */
    private static ListView findList(android.view.View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = findList(g.getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }
}
