/*
 * Robolectric tests that drive the main activity through its own views, menus and dialogs, and
 * check which editor it starts and what it stores from that editor's result. setUp puts one task
 * and one profile into the passive data store, with the profile's enter slot pointing at the task,
 * then builds Main and keeps its list. A test lays the window out, clicks a tab, row or menu item,
 * builds the started child activity itself from the captured intent, and hands the child's result
 * back to Main with receiveResult. The helpers find views by their shown text or by type, walking
 * the view tree recursively.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolia.taskerm.datashare.export.ShareDataConfig;
import com.fenvolia.taskerm.util.TaskerApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The main screen, as the launcher starts it on a phone's screen: the user's profiles and, on its
 * second tab, the tasks; the editors that it opens and what it stores of their results.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private Application app;
    private TaskerDataStore data;
    private Task task;
    private TaskerProfile profile;
    private Main main;
    private ListView list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ((TaskerApp) app).getInitCompletable().blockingAwait();
        data = TaskerDataStore.getPassiveData(app);
        // The id is read only after addTask, and every later check (the editor's tid extra, the
        // profile's enter slot) compares with that value.
        task = new Task(-1);
        task.setName("Greet");
        task.addAction(new Action(548));
        data.addTask(task);
        // Task and profile both go into project 0, which is the project the third test reads the
        // profiles back from.
        data.addTaskToProject(task.getId(), 0);
        profile = new TaskerProfile(951);
        profile.setName("Mornings");
        profile.addContext(new TimeContext());
        // The state is the profile's second context (index 1, after the time context), which is
        // why the second test clicks context_layout_two and reads getContext(1).
        profile.addContext(new StateContext(188));
        profile.setTaskSlot(TaskerProfile.ENTER_SLOT, task.getId());
        data.addProfile(profile, 0);

        // setup() takes Main through create, start and resume; the idle then runs whatever it
        // posted while loading, before the view tree is read.
        main = Robolectric.buildActivity(Main.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup root = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        // Takes the list as the second child of the content root, so this depends on the order of
        // views in Main's layout.
        list = (ListView) root.getChildAt(1);
    }

    @After
    public void tearDown() throws Exception {
        TaskServiceWatch.dropLoadedData();
    }

    /** Measures and lays out the window at a phone's size. */
    private void layOut() {
        ShadowLooper.idleMainLooper();
        View decor = main.getWindow().getDecorView();
        // Without an exact measure and layout the ListView creates no row views, so shownRow would
        // return null even for an item in the adapter.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
    }

    /** The row that the list draws with the text, or null. */
    private View shownRow(String text) {
        // Only looks at rows the list has drawn, so a row scrolled off the 1280-pixel screen
        // counts as absent; every caller lays out first.
        for (int i = 0; i < list.getChildCount(); i++)
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        return null;
    }

    private View tab(int name) {
        // Starts at the view showing the tab's label and climbs to the first ancestor with a click
        // listener; this throws if the label isn't shown.
        View tab = find(main.getWindow().getDecorView(), main.getString(name));
        while (!tab.hasOnClickListeners()) tab = (View) tab.getParent();
        return tab;
    }

    private void chooseFromMenu(int title) {
        // A fresh menu is built on each call, so it holds the items Main creates for the tab shown
        // now; every item whose title matches is selected.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            if (main.getString(title).contentEquals(menu.getItem(i).getTitle())) main.onOptionsItemSelected(menu.getItem(i));
    }

    /** Picks the entry of the shown list dialog. */
    private void chooseInDialog(String entry) {
        AlertDialog dialog = null;
        // If several list dialogs are showing, the last one ShadowDialog returns is used; items
        // are clicked with their position also passed as id.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getListView() != null) dialog = (AlertDialog) d;
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (entry.equals(String.valueOf(items.getAdapter().getItem(i)))) items.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }

    private ShadowActivity.IntentForResult started(Class<?> activity) {
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Polls for up to 10 s, idling the main looper, because Main may start the editor only
        // after posted work; if nothing starts, reading started.intent throws.
        for (long end = System.currentTimeMillis() + 10000; started == null && System.currentTimeMillis() < end; started = shadowOf(main).getNextStartedActivityForResult())
            ShadowLooper.idleMainLooper();
        assertEquals(activity.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    private void assertEditorOpensTask() {
        // Takes the next plain start from Main and checks it targets the task editor with the
        // task's id in "tid" (-1 if absent).
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(MacroEdit.class.getName(), edit.getComponent().getClassName());
        assertEquals(task.getId(), edit.getIntExtra("tid", -1));
    }

    @Test
    public void profileAndTaskRowsAreDrawnAndOpenTheTaskOnAPhoneScreen() {
        layOut();
        assertTrue("the tabs show", tab(R.string.word_tasks).getHeight() > 0);
        assertNotNull("the profile's row is drawn", shownRow("Mornings"));
        // On the profile's row, task_layout_one is the enter task's cell; tapping it opens that
        // task without a result.
        shownRow("Mornings").findViewById(R.id.task_layout_one).performClick();
        assertEditorOpensTask();

        tab(R.string.word_tasks).performClick();
        // Switching tabs replaces the list's contents, so the window is laid out again before the
        // task's row is looked up.
        layOut();
        View row = shownRow("Greet");
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        assertEditorOpensTask();
    }

    @Test
    public void aStateEditedFromItsRowIsStoredForTheMonitor() {
        layOut();
        // Tapping the row's second context cell opens the state editor for result, not a plain
        // start.
        shownRow("Mornings").findViewById(R.id.context_layout_two).performClick();
        ShadowActivity.IntentForResult opened = started(StateEdit.class);

        StateEdit edit = Robolectric.buildActivity(StateEdit.class, opened.intent).setup().get();
        ShadowLooper.idleMainLooper();
        ((CheckBox) edit.findViewById(R.id.invert_checkbox)).setChecked(true);
        // The back key ends the editor with its result, which is then handed to Main as if the
        // system had delivered it.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(main).receiveResult(opened.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        // Reads the active data, not the passive copy setUp wrote to; the state keeps its code and
        // now carries the inverted flag.
        StateContext stored = (StateContext) TaskerDataStore.getActiveData(app).getProfile(profile.getId()).getContext(1);
        assertEquals(188, stored.getCode());
        assertTrue(stored.isInverted());
    }

    @Test
    public void aNewTaskShowsOnTheTasksTabAndANewProfileGetsItsStateAndTask() {
        // On the tasks tab the Add item creates a task; on the profiles tab it asks which context
        // type to add.
        tab(R.string.word_tasks).performClick();
        chooseFromMenu(R.string.pl_add);
        ShadowActivity.IntentForResult opened = started(MacroEdit.class);
        MacroEdit taskEdit = Robolectric.buildActivity(MacroEdit.class, opened.intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The new task's editor opens a naming dialog first; its positive button accepts the typed
        // name.
        AlertDialog naming = (AlertDialog) ShadowDialog.getLatestDialog();
        first(naming.getWindow().getDecorView(), EditText.class).setText("Kettle");
        naming.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        taskEdit.findViewById(R.id.button_add_action).performClick();
        // The action editor is never built; its result is faked with a packed action and an index
        // extra.
        ShadowActivity.IntentForResult actionEdit = shadowOf(taskEdit).getNextStartedActivityForResult();
        // as ActionEdit returns a new Flash action
        shadowOf(taskEdit).receiveResult(actionEdit.intent, Activity.RESULT_OK, new Intent()
                .putExtra("actisss", new Action(548).toPackedObject(0).toBundle()).putExtra("actionindex", -9999));
        ShadowLooper.idleMainLooper();
        taskEdit.onBackPressed();
        shadowOf(main).receiveResult(opened.intent, shadowOf(taskEdit).getResultCode(), shadowOf(taskEdit).getResultIntent());
        layOut();
        assertNotNull(shownRow("Kettle"));
        // The new task's id is looked up by name, so that the new profile's enter slot can be
        // compared with it.
        int made = data.getTaskByName("Kettle").getId();

        tab(R.string.word_profiles).performClick();
        chooseFromMenu(R.string.pl_add);
        chooseInDialog(main.getString(R.string.word_state));
        opened = started(StateEdit.class);
        StateEdit stateEdit = Robolectric.buildActivity(StateEdit.class, opened.intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The condition picker's search is opened and filled with the state's name, then the row
        // whose item id is 188 is clicked.
        ListView states = ((ConditionPicker) ShadowDialog.getLatestDialog()).listView;
        ((ConditionPicker) ShadowDialog.getLatestDialog()).showSearch();
        ((EditText) ShadowDialog.getLatestDialog().getCurrentFocus()).setText(StateNames.getName(188));
        for (int i = 0; i < states.getAdapter().getCount(); i++)
            if (states.getAdapter().getItemId(i) == 188) states.performItemClick(null, i, 188);
        ShadowLooper.idleMainLooper();
        stateEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(main).receiveResult(opened.intent, shadowOf(stateEdit).getResultCode(), shadowOf(stateEdit).getResultIntent());
        // After the state editor returns, Main starts the task editor for the new profile's enter
        // task, which shows a list of existing tasks to choose from.
        opened = started(MacroEdit.class);
        MacroEdit enterTask = Robolectric.buildActivity(MacroEdit.class, opened.intent).setup().get();
        ShadowLooper.idleMainLooper();
        ListView tasks = first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < tasks.getAdapter().getCount(); i++)
            if ("Kettle".equals(tasks.getAdapter().getItem(i))) tasks.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
        enterTask.onBackPressed();
        shadowOf(main).receiveResult(opened.intent, shadowOf(enterTask).getResultCode(), shadowOf(enterTask).getResultIntent());

        TaskerProfile added = null;
        // The new profile is the one in project 0 that isn't the setUp profile; the list then
        // shows two rows.
        for (TaskerProfile p : data.getProfilesInProject(0)) if (p != profile) added = p;
        assertEquals(188, ((StateContext) added.getContext(0)).getCode());
        assertEquals(made, added.getTaskSlot(TaskerProfile.ENTER_SLOT));
        assertEquals(2, list.getAdapter().getCount());
    }

    /** Searches from Main's menu for the text and taps the result named name. */
    private void findAndTap(String text, String name) {
        chooseFromMenu(R.string.an_search);
        ShadowActivity.IntentForResult opened = started(Search.class);
        // The search activity is built from the intent Main started for result.
        Search search = Robolectric.buildActivity(Search.class, opened.intent).setup().get();
        ((EditText) search.findViewById(R.id.filter_text)).setText(text);
        search.findViewById(R.id.search).performClick();
        ShadowLooper.idleMainLooper();
        ListView results = search.findViewById(R.id.results);
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            // Each result view is created with no convertView; inside its root_layout, the header
            // of every child showing the name is clicked.
            ViewGroup item = ((ViewGroup) results.getAdapter().getView(i, null, results)).findViewById(R.id.root_layout);
            for (int c = 0; c < item.getChildCount(); c++)
                if (find(item.getChildAt(c), name) != null) item.getChildAt(c).findViewById(R.id.header_layout).performClick();
        }
        // Only the result code is handed back; the intent data is null.
        shadowOf(main).receiveResult(opened.intent, shadowOf(search).getResultCode(), null);
    }

    @Test
    public void aTaskFoundBySearchOpensInTheEditorAndAProfileOnItsTab() {
        // Runs AsyncTasks synchronously on the calling thread, so the search results exist right
        // after the search button's click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        findAndTap("greet", "Greet");
        assertEditorOpensTask();

        // Found from the tasks tab, a profile returns Main to the profiles tab, where its row is
        // drawn again.
        tab(R.string.word_tasks).performClick();
        findAndTap("mornings", "Mornings");
        layOut();
        assertNotNull(shownRow("Mornings"));
    }

    @Test
    public void aProfileLongPressedIsHandedToTheShareScreen() {
        layOut();
        // A long press on the profile's name opens a list dialog; choosing Share starts the share
        // screen with the profile packed into the "d" bundle.
        shownRow("Mornings").findViewById(R.id.profile_name).performLongClick();
        chooseInDialog(main.getString(R.string.word_share));
        ShadowActivity.IntentForResult opened = started(ShareDataConfig.class);
        assertEquals("Mornings", TaskerDataStore.fromBundle(app, opened.intent.getBundleExtra("d")).getName());
    }

    /** The first view of the type in v, or null. */
    static <T extends View> T first(View v, Class<T> type) {
        // Depth-first in child order, the view itself first; a matching child's subtree is
        // searched twice, once to test and once to return.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (first(((ViewGroup) v).getChildAt(i), type) != null) return first(((ViewGroup) v).getChildAt(i), type);
        return null;
    }

    /** The view that shows text, or null. */
    private static View find(View v, String text) {
        // Compares the whole text with equals, so a view whose text only contains the string
        // doesn't match.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void unlicensedUserIsToldAndTheScreenCloses() {
        AlertDialog told = null;
        // Waits up to 10 s for the licence check to show an alert, idling the main looper so that
        // its result is delivered.
        for (long end = System.currentTimeMillis() + 10000; told == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog) told = (AlertDialog) ShadowDialog.getLatestDialog();
        }
        assertNotNull(find(told.getWindow().getDecorView(), main.getString(R.string.licence_feature_not_licensed_app)));
        told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button, waits up to 10 s for Main to finish.
        for (long end = System.currentTimeMillis() + 10000; !main.isFinishing() && System.currentTimeMillis() < end; )
            ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }
}
