/*
 * Drives MacroEdit and the activities it opens (ActionEdit, ImageSelect and FileSelect) and chains
 * them by hand. Each startActivityForResult is read from the shadow, the child activity is built
 * from that intent, and its result code and intent are fed back with receiveResult.
 * ShadowLooper.idleMainLooper runs the posted work after each step, since lists, dialogs and
 * results are handled there. A task's edits reach the store only after onBackPressed on MacroEdit,
 * so every saving test ends there before reading the task back by id.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.PopupWindow;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MacroEditTest {

    /**
     * Makes a stored task named "T" plus its id, holding one action 548 whose arguments are the
     * text and false; tests open it by id through the "tid" extra.
     */
    private Task storedTaskWithFlash(String text) {
        Task t = TaskerDataStore.createTask();
        t.setName("T" + t.getId());
        Action flash = new Action(548);
        flash.setArg(0, text);
        flash.setArg(1, false);
        t.addAction(flash);
        // Stored before the editor opens, since MacroEdit finds the task in the store by its id.
        TaskerDataStore.get(RuntimeEnvironment.getApplication()).addTask(t);
        return t;
    }

    @Test
    public void editsAnActionThroughActionEditAndSavesItIntoTheTask() {
        Task t = storedTaskWithFlash("hello");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MacroEdit.class).putExtra("tid", t.getId());
        ActivityController<MacroEdit> c = Robolectric.buildActivity(MacroEdit.class, start).setup();
        MacroEdit edit = c.get();
        // Lets the editor fill its list from posted work before the row count is read.
        ShadowLooper.idleMainLooper();
        ListView list = edit.findViewById(R.id.action_list);
        assertNotNull(list);
        assertEquals(1, list.getAdapter().getCount());
        // Clicking row 0 opens ActionEdit for a result rather than editing in place.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowActivity.IntentForResult forResult = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(ActionEdit.class.getName(), forResult.intent.getComponent().getClassName());

        ActivityController<ActionEdit> ac = Robolectric.buildActivity(ActionEdit.class, forResult.intent).setup();
        ActionEdit ae = ac.get();
        assertEquals(548, ae.getAction().getCode());
        // For this action ActionEdit shows argument 0 as text and argument 1 as a checkbox, and
        // hides argument 2's row.
        assertEquals("hello", ae.argEdit[0].getText().toString());
        assertEquals(View.VISIBLE, ae.argEdit[0].getVisibility());
        assertEquals(View.VISIBLE, ae.argCheckbox[1].getVisibility());
        assertEquals(View.GONE, ae.argLayout[2].getVisibility());

        ae.argEdit[0].setText("changed");
        ae.argCheckbox[1].setChecked(true);
        // Back is what saves: ActionEdit finishes with RESULT_OK and returns the edited action in
        // its result intent.
        ae.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowActivity sa = shadowOf(ae);
        assertTrue(ae.isFinishing());
        assertEquals(Activity.RESULT_OK, sa.getResultCode());
        // Hands ActionEdit's result to MacroEdit as though it had returned; idling the looper lets
        // MacroEdit take the action into the task.
        shadowOf(edit).receiveResult(forResult.intent, sa.getResultCode(), sa.getResultIntent());
        ShadowLooper.idleMainLooper();

        // Leaving MacroEdit with back writes the task into the store, where it is read below by
        // its id.
        edit.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        Action saved = TaskerDataStore.get(edit).getTaskById(t.getId()).getAction(0);
        assertEquals("changed", saved.getStringArg(0).getText());
        assertTrue(saved.getBoolArg(1).isTrue());
    }

    private MacroEdit openEditor(Task t) {
        // Opens MacroEdit on a stored task by its id, idling the looper so its list is filled.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MacroEdit.class).putExtra("tid", t.getId());
        MacroEdit edit = Robolectric.buildActivity(MacroEdit.class, start).setup().get();
        ShadowLooper.idleMainLooper();
        return edit;
    }

    @Test
    public void anOptionArgumentShowsItsNameInTheTaskRow() {
        Task t = storedTaskWithFlash("x");
        Action http = new Action(339);
        // Option argument 1 is set to 0; the row shows that option's name, GET, rather than the
        // number.
        http.setArg(1, 0);
        http.setArg(2, "http://example.org");
        t.addAction(http);
        ListView list = openEditor(t).findViewById(R.id.action_list);
        // Row 1 is the added action, after the flash at row 0.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("GET", ((android.widget.TextView) row.findViewById(R.id.arg2_text)).getText().toString());
    }

    @Test
    public void theTaskIconPickedInImageSelectIsSavedWithTheTask() {
        Task t = storedTaskWithFlash("x");
        MacroEdit edit = openEditor(t);
        // The icon button opens ImageSelect for a result.
        edit.findViewById(R.id.icon_macro_icon).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(ImageSelect.class.getName(), forResult.intent.getComponent().getClassName());

        ImageSelect select = Robolectric.buildActivity(ImageSelect.class, forResult.intent).setup().get();
        // ImageSelect first shows a list of sources and replaces its content view with a grid once
        // a source is picked.
        ListView sources = (ListView) shadowOf(select).getContentView();
        sources.performItemClick(null, 1, 1);   // the built-in icons, after "none"
        GridView grid = (GridView) shadowOf(select).getContentView();
        // The grid's item id is the drawable resource id, passed back as the click's id.
        int res = (int) grid.getAdapter().getItemId(0);
        grid.performItemClick(null, 0, res);
        assertTrue(select.isFinishing());
        shadowOf(edit).receiveResult(forResult.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        ShadowLooper.idleMainLooper();

        edit.onBackPressed();
        ActionIcon icon = TaskerDataStore.get(edit).getTaskById(t.getId()).getIcon();
        assertFalse(icon.isEmpty());
        // The icon is saved by its resource entry name, matched against the id that was picked.
        assertEquals(edit.getResources().getResourceEntryName(res), icon.getResourceName());
    }

    @Test
    public void anImageFileChosenInFileSelectBecomesTheIcon() throws Exception {
        // A subfolder "set" in the image folder holds one .png and one .txt, to see which files
        // FileSelect shows.
        File icons = ImageSelect.getImageDir();
        File sub = new File(icons, "set");
        assertTrue(sub.mkdirs());
        File png = new File(sub, "a.png");
        png.createNewFile();
        new File(sub, "b.txt").createNewFile();

        ImageSelect select = Robolectric.buildActivity(ImageSelect.class,
                ImageSelect.getIntent(RuntimeEnvironment.getApplication(), ImageSelect.SOURCE_NONE | ImageSelect.SOURCE_FILE)).setup().get();
        ((ListView) shadowOf(select).getContentView()).performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult forFile = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(FileSelect.class.getName(), forFile.intent.getComponent().getClassName());

        FileSelect files = Robolectric.buildActivity(FileSelect.class, forFile.intent).setup().get();
        ListView list = files.getListView();
        // Folders are listed with a trailing separator; "set/" is expected last.
        assertEquals("set" + File.separator, list.getAdapter().getItem(list.getAdapter().getCount() - 1));
        shadowOf(list).performItemClick(list.getAdapter().getCount() - 1);
        // the folder shows the way up and the image, not the text file
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("a.png", list.getAdapter().getItem(1));
        shadowOf(list).performItemClick(1);
        assertTrue(files.isFinishing());

        // FileSelect's result goes back to ImageSelect, which finishes at once with an icon made
        // from the file's path.
        shadowOf(select).receiveResult(forFile.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        assertTrue(select.isFinishing());
        ActionIcon icon = ImageSelect.getIconFromResult(shadowOf(select).getResultIntent());
        assertEquals(png.getPath(), icon.getFilePath());
    }

    @Test
    public void aNewTaskIsNamedInTheDialogAndAnExistingNameAskedAgain() {
        Task old = storedTaskWithFlash("x");
        // An "amt" of -1 opens the editor on a new task, which first asks for its name in a
        // dialog.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MacroEdit.class).putExtra("amt", -1);
        MacroEdit edit = Robolectric.buildActivity(MacroEdit.class, start).setup().get();
        ShadowLooper.idleMainLooper();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The name of a stored task is refused: a second naming dialog opens, a different instance
        // from the first.
        findFirst(ask.getWindow().getDecorView(), EditText.class).setText(old.getName());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(again != ask && again.isShowing());

        findFirst(again.getWindow().getDecorView(), EditText.class).setText("Morning");
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The accepted name shows in the action bar subtitle.
        assertTrue(String.valueOf(edit.getActionBar().getSubtitle()).contains("Morning"));
    }

    @Test
    public void aNewTaskIsStillEditedAfterTheScreenIsMadeAgain() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MacroEdit.class).putExtra("amt", -1);
        // The controller is kept so the activity can be recreated below.
        ActivityController<MacroEdit> c = Robolectric.buildActivity(MacroEdit.class, start).setup();
        ShadowLooper.idleMainLooper();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        findFirst(ask.getWindow().getDecorView(), EditText.class).setText("Evening");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // turned sideways: the editor is made again from its saved state, the unsaved task with it
        c.recreate();
        ShadowLooper.idleMainLooper();
        // recreate makes a new instance, reached through c.get(); its subtitle still names the
        // unsaved task.
        assertTrue(String.valueOf(c.get().getActionBar().getSubtitle()).contains("Evening"));
    }

    @Test
    public void searchingTheActionsSelectsTheOneThatMatches() {
        Task t = storedTaskWithFlash("alpha");
        for (String text : new String[]{"beta", "gamma"}) {
            Action flash = new Action(548);
            flash.setArg(0, text);
            flash.setArg(1, false);
            // Added before the editor opens, so rows 0 to 2 are alpha, beta and gamma.
            t.addAction(flash);
        }
        MacroEdit edit = openEditor(t);
        ListView list = edit.findViewById(R.id.action_list);
        shadowOf(edit).clickMenuItem(R.id.mi_search_actions);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText field = findFirst(popup.getContentView(), EditText.class);
        // Upper-case GAMMA still finds gamma, so the search ignores case; the Done action runs it.
        field.setText("GAMMA");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
        assertFalse(popup.isShowing());
        // The match at row 2 becomes the list's selection, and the popup closes.
        assertEquals(2, list.getSelectedItemPosition());

        shadowOf(edit).clickMenuItem(R.id.mi_search_actions);
        // Each search opens a new popup, so it is fetched again from the shadow.
        field = findFirst(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), EditText.class);
        field.setText("delta");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // With no match, a toast starting with the nothing-found text is shown.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(edit.getString(R.string.f_nothing_found)));
    }

    @Test
    public void taskOptionsFromTheMenuAreSavedWithTheTask() {
        Task t = storedTaskWithFlash("x");
        MacroEdit edit = openEditor(t);
        shadowOf(edit).clickMenuItem(R.id.mi_show_icon_hint);
        ShadowLooper.idleMainLooper();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // The test relies on the dialog's order: its first checkbox is stay awake and its first
        // spinner is the repeat type.
        CheckBox stayAwake = findFirst(options.getWindow().getDecorView(), CheckBox.class);
        stayAwake.setChecked(true);
        findFirst(options.getWindow().getDecorView(), Spinner.class).setSelection(2);
        // OK applies the options to the task being edited; back below saves them.
        options.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        edit.onBackPressed();
        Task saved = TaskerDataStore.get(edit).getTaskById(t.getId());
        assertTrue(saved.isStayAwake());
        assertEquals(2, saved.getRepeatType());
    }

    /** MacroEdit as Main opens it for a new profile's enter task: its task picker, laid out at a phone's size. */
    private static ListView enterTaskPicker() {
        // With no extras, MacroEdit opens the task picker dialog at once.
        Robolectric.buildActivity(MacroEdit.class, new Intent(RuntimeEnvironment.getApplication(), MacroEdit.class)).setup();
        ShadowLooper.idleMainLooper();
        View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The decor is measured and laid out at 720 by 1280 so the ListView makes its row views;
        // getChildAt below sees only laid-out rows.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        return findFirst(decor, ListView.class);
    }

    /** The icon that the picker's row of the task shows. */
    private static ImageView rowIcon(ListView picker, String task) {
        // Rows are matched by their text1 text; null when no laid-out row shows that name.
        for (int i = 0; i < picker.getChildCount(); i++)
            if (task.equals(((TextView) picker.getChildAt(i).findViewById(android.R.id.text1)).getText().toString()))
                return picker.getChildAt(i).findViewById(R.id.icon);
        return null;
    }

    @Test
    public void theTaskPickerShowsEachNamedTasksOwnIconAndPreselectsTheLastUsed() {
        TaskerDataStore data = TaskerDataStore.get(RuntimeEnvironment.getApplication());
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        // unnamed has an icon but no name, Alarm has its own icon, and Beep has none.
        Task unnamed = TaskerDataStore.createTask(), alarm = TaskerDataStore.createTask(), beep = TaskerDataStore.createTask();
        unnamed.setIcon(new ActionIcon(res, R.drawable.cust_warning));
        alarm.setName("Alarm");
        alarm.setIcon(new ActionIcon(res, R.drawable.cust_app_icon));
        beep.setName("Beep");
        for (Task t : new Task[]{unnamed, alarm, beep}) data.addTask(t);

        ListView picker = enterTaskPicker();
        // Alarm's row shows the drawable made from cust_app_icon, while Beep's icon view is hidden
        // because Beep has no icon.
        assertEquals(R.drawable.cust_app_icon, shadowOf(rowIcon(picker, "Alarm").getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, rowIcon(picker, "Beep").getVisibility());

        // Beep last used: its row is the chosen one, marked as the previous choice
        AppUtil.getPrefs(RuntimeEnvironment.getApplication()).edit().putInt("lTsk", beep.getId()).commit();
        picker = enterTaskPicker();
        // Beep's icon view now shows as the mark of the previous choice, and Alarm's is hidden.
        assertEquals(View.VISIBLE, rowIcon(picker, "Beep").getVisibility());
        assertEquals(View.INVISIBLE, rowIcon(picker, "Alarm").getVisibility());
    }

    private static <T extends View> T findFirst(View v, Class<T> type) {
        // Searches depth-first, the view itself before its children in order; null when nothing
        // matches.
        if (type.isInstance(v))
            return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = findFirst(((ViewGroup) v).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
