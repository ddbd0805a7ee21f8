/*
 * Queries the app's content provider for its tasks and prefs URIs through a ContentResolver, with
 * the external-access setting first on and then off. setUp waits for app init and drops the loaded
 * data. It then fills the store with a Home project and two tasks, so each test sees the same two
 * rows. The tests read the column names, the row order and the values, and check which queries
 * give null instead of a cursor.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.fenvolia.taskerm.util.TaskerApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Another app reads the user's task list and the app's flags through the content provider. */
@RunWith(RobolectricTestRunner.class)
public class MyContentProviderTest {

    private static final Uri TASKS = Uri.parse("content://net.ixletro.android.tasker/tasks");
    private static final Uri PREFS = Uri.parse("content://net.ixletro.android.tasker/prefs");

    private Context app;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ((TaskerApp) app).getInitCompletable().blockingAwait();
        TaskServiceWatch.dropLoadedData();
        resolver = app.getContentResolver();
        TaskerDataStore data = TaskerDataStore.get(app);
        data.addProject(new Project("Home"));
        // Wake goes to project 1, which the first test reads back as Home, so addProject placed
        // Home after project 0; Alarm stays in project 0.
        addTask(data, "Wake", 1);
        addTask(data, "Alarm", 0);
    }

    /**
     * Stores a task with one action, then adds the task's id to the project at index project.
     */
    private static void addTask(TaskerDataStore data, String name, int project) {
        Task t = TaskerDataStore.newTask();
        t.setName(name);
        t.addAction(new Action(547));
        data.addTask(t);
        data.addTaskToProject(t.getId(), project);
    }

    @Test
    public void tasksAreListedByNameWithTheirProjectWhenExternalAccessIsOn() {
        Settings.setBoolean(app, "aExt", true);

        try (Cursor c = resolver.query(TASKS, null, null, null, null)) {
            // Without a projection both columns come back, in this order.
            assertEquals(Arrays.asList("name", "project_name"), Arrays.asList(c.getColumnNames()));
            assertEquals(2, c.getCount());
            c.moveToFirst();
            // Alarm comes first although Wake was added first, because the rows are ordered by
            // name.
            assertEquals("Alarm", c.getString(0));
            // The default project's name is read from the store rather than written out here.
            assertEquals(TaskerDataStore.get(app).getProjectName(0), c.getString(1));
            c.moveToNext();
            assertEquals("Wake", c.getString(0));
            assertEquals("Home", c.getString(1));
        }
        try (Cursor c = resolver.query(TASKS, new String[] { "project_name" }, null, null, null)) {
            assertEquals(1, c.getColumnCount());
            // With a single column the last row is still Wake, whose project is Home.
            c.moveToLast();
            assertEquals("Home", c.getString(0));
        }
        assertNull("an unknown column gives no cursor",
                resolver.query(TASKS, new String[] { "name", "secret" }, null, null, null));
        try (Cursor c = resolver.query(PREFS, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("true", c.getString(c.getColumnIndex("ext_access")));
            // enabled is the string form of MonitorService.isEnabled, so it reads "true" or
            // "false".
            assertEquals(String.valueOf(MonitorService.isEnabled(app)), c.getString(c.getColumnIndex("enabled")));
        }
    }

    @Test
    public void tasksStayHiddenWhileExternalAccessIsOff() {
        Settings.setBoolean(app, "aExt", false);

        // With access off, the tasks URI gives null rather than an empty cursor, while prefs below
        // still answers.
        assertNull(resolver.query(TASKS, null, null, null, null));
        try (Cursor c = resolver.query(PREFS, new String[] { "ext_access" }, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("false", c.getString(0));
            // prefs answers with a single row.
            assertFalse(c.moveToNext());
        }
        // A path the provider does not serve also gives null.
        assertNull(resolver.query(Uri.parse("content://net.ixletro.android.tasker/profiles"), null, null, null, null));
    }
}
