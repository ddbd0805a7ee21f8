/*
 * Runs a task whose action names a profile in the active data, then checks that Android's backup
 * is told the data changed. Beforehand it checks that the backup had not been told.
 */
package net.ixletro.android.taskerm;

import static com.fenvolia.taskerm.action.TaskRun.action;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.backup.BackupManager;

import com.fenvolia.taskerm.action.TaskRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Android's backup hears of each save of the data, so that it backs the data up. */
@RunWith(RobolectricTestRunner.class)
public class MyBackupAgentTest {

    @Test
    public void aTaskThatSavesTheDataTellsAndroidsBackup() {
        Application app = RuntimeEnvironment.getApplication();
        TaskerProfile p = new TaskerProfile(78);
        p.setName("Night");
        TaskerDataStore data = TaskerDataStore.getActiveData(app);
        data.addProfile(p, 0);
        TaskRun run = new TaskRun();
        try {
            // This baseline is checked inside the try, so a flag that was already set fails the
            // test before the task runs.
            assertFalse(shadowOf(new BackupManager(app)).isDataChanged());
            run.run(action(159, "Night", 0));
        } finally {
            // The profile and the TaskRun are released even when the test fails, so profile 78
            // does not stay in the active data; the flag is read only after that.
            data.deleteProfile(78);
            run.close();
        }
        assertTrue(shadowOf(new BackupManager(app)).isDataChanged());
    }
}
