/*
 * Checks the Search activity end to end. setUp stores two tasks, and each test types a filter,
 * presses the search button and drains the main looper, then walks the result rows and clicks one.
 * A clicked task must finish the screen with RESULT_OK and leave a pending result holding that
 * task. A clicked built-in variable entry must leave the screen open with nothing pending.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolia.taskerm.util.TaskerApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;


/** The search screen finds the user's tasks by their names and hands the one clicked back. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() throws Exception {
        ((TaskerApp) RuntimeEnvironment.getApplication()).getInitCompletable().blockingAwait();
        TaskServiceWatch.dropLoadedData();
        TaskerDataStore data = TaskerDataStore.getPassiveData(RuntimeEnvironment.getApplication());
        for (String name : new String[] { "Porch Lights", "Radio" }) {
            Task t = TaskerDataStore.newTask();
            t.setName(name);
            t.addAction(new Action(547));
            data.addTask(t);
            // Each task goes into project 0 as well as into the store, so both are set before the
            // search runs.
            data.addTaskToProject(t.getId(), 0);
        }
        // Runnable::run makes any AsyncTask the screen starts run at once on the calling thread,
        // so its work is done when the test idles the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The result row under the list's items that shows the name, or null. */
    private static View findRow(ListView list, String name) {
        // Each adapter row is built afresh with a null convertView. Its root_layout children are
        // searched because one row can hold several result entries, each with its own name label.
        // The matching child is returned, not the whole row.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ViewGroup item = (ViewGroup) ((ViewGroup) adapter.getView(i, null, list)).findViewById(R.id.root_layout);
            for (int c = 0; c < item.getChildCount(); c++) {
                TextView label = item.getChildAt(c).findViewById(R.id.name);
                // contentEquals compares the label's CharSequence by its characters, so the match
                // is exact and case sensitive.
                if (label != null && name.contentEquals(label.getText())) return item.getChildAt(c);
            }
        }
        return null;
    }

    @Test
    public void aTaskFoundByItsNameIsHandedBackWhenClicked() {
        Search search = Robolectric.buildActivity(Search.class).setup().get();
        ((EditText) search.findViewById(R.id.filter_text)).setText("porch");
        search.findViewById(R.id.search).performClick();
        // Runs the pending main-looper work so the results list is filled before it is read.
        ShadowLooper.idleMainLooper();

        ListView results = search.findViewById(R.id.results);
        assertNotNull("the task is listed", findRow(results, "Porch Lights"));
        // The filter "porch" finds "Porch Lights" even though the case differs, while "Radio"
        // holds no such text.
        assertNull("a task that doesn't match isn't", findRow(results, "Radio"));

        // The click goes to the entry's header_layout, not to the row itself.
        findRow(results, "Porch Lights").findViewById(R.id.header_layout).performClick();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // takePendingResult is static, and it is read after the screen has finished.
        assertEquals("Porch Lights", Search.takePendingResult().getTask().getName());
    }

    @Test
    public void aBuiltInVariableFoundByItsLabelLeavesTheSearchOpenWhenClicked() {
        Search search = Robolectric.buildActivity(Search.class).setup().get();
        ((EditText) search.findViewById(R.id.filter_text)).setText("battery level");
        search.findViewById(R.id.search).performClick();
        ShadowLooper.idleMainLooper();

        // The entry's label is the variable's label followed by its name in brackets, so "battery
        // level" matches on the label part.
        findRow(search.findViewById(R.id.results), "Battery Level [%BATT]").findViewById(R.id.header_layout).performClick();
        assertFalse(search.isFinishing());
        // No task was chosen, so nothing is pending.
        assertNull(Search.takePendingResult());
    }
}
