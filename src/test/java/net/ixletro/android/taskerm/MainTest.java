package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The main screen lists the user's profiles and, on its second tab, the tasks; a task shown in
 * either opens in the task editor.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private TaskerDataStore data;
    private Task task;
    private TaskerProfile profile;
    private Main main;
    private ListView list;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        data = TaskerDataStore.getPassiveData(app);
        task = new Task(-1);
        task.setName("Greet");
        task.addAction(new Action(548));
        data.addTask(task);
        profile = new TaskerProfile(951);
        profile.setName("Mornings");
        profile.addContext(new TimeContext());
        profile.setTaskSlot(TaskerProfile.ENTER_SLOT, task.getId());
        data.addProfile(profile, 0);

        main = Robolectric.buildActivity(Main.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup root = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        list = (ListView) root.getChildAt(1);
    }

    @After
    public void tearDown() {
        data.deleteProfile(profile.getId());
        data.deleteTask(task.getId());
    }

    private void assertEditorOpensTask() {
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(MacroEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals(task.getId(), edit.getIntExtra("tid", -1));
    }

    @Test
    public void profileTabShowsTheProfileAndItsTaskOpensInTheEditor() {
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == profile) position = i;
        View row = list.getAdapter().getView(position, null, new FrameLayout(main));
        assertEquals("Mornings", ((TextView) row.findViewById(R.id.profile_name)).getText().toString());
        row.findViewById(R.id.task_layout_one).performClick();
        assertEditorOpensTask();
    }

    /** The view that shows text, or null. */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void tasksTabListsTheTasksAndOneOpensInTheEditor() {
        View tab = find(main.getWindow().getDecorView(), main.getString(R.string.word_tasks));
        while (!tab.hasOnClickListeners()) tab = (View) tab.getParent();
        tab.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(TaskListAdapter.class, list.getAdapter().getClass());
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItemId(i) == task.getId()) position = i;
        list.performItemClick(null, position, task.getId());
        assertEditorOpensTask();
    }

    @Test
    public void unlicensedUserIsToldAndTheScreenCloses() {
        AlertDialog told = null;
        for (long end = System.currentTimeMillis() + 10000; told == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog) told = (AlertDialog) ShadowDialog.getLatestDialog();
        }
        assertNotNull(find(told.getWindow().getDecorView(), main.getString(R.string.licence_feature_not_licensed_app)));
        told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (long end = System.currentTimeMillis() + 10000; !main.isFinishing() && System.currentTimeMillis() < end; )
            ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }
}
