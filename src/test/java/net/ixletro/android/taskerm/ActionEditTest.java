/*
 * Exercises ActionEdit, the action editor activity, under Robolectric. Actions are packed into the
 * starting intent, the activity is built and idled, then its argument rows, value pickers and
 * condition section are driven and the result is read back from the "actisss" bundle. Helpers open
 * the editor, press back, which is how it saves and finishes or refuses with a toast, lay the
 * window out at 720 by 1280 so visibility checks see real sizes, and unpack the saved Action.
 * Opening with no action and code -9999 shows ActionPickerDialog, where tests click a category row
 * and then an action by its id.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fenvolia.taskerm.dialog.DialogFactoryTest;
import com.fenvolia.taskerm.genericaction.ActivityGenericActionForResult;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActionEditTest {

    /**
     * A null action sends no "aci" extra, only the index under "actioncode"; idling the main
     * looper after setup lets work posted during setup run before the test looks.
     */
    private static ActionEdit open(Action action, int index) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActionEdit.class).putExtra("actioncode", index);
        if (action != null)
            i.putExtra("aci", action.toPackedObject(0).toBundle());
        ActionEdit edit = Robolectric.buildActivity(ActionEdit.class, i).setup().get();
        ShadowLooper.idleMainLooper();
        return edit;
    }

    private static void back(ActionEdit edit) {
        // Only ACTION_DOWN is dispatched; that alone is what every test uses to make the editor
        // save and finish, or refuse with a toast.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Measures and lays out the editor's window at a phone's size. */
    static void layOut(Activity a) {
        // Pending UI work is run first so the measure sees the latest visibilities.
        ShadowLooper.idleMainLooper();
        View decor = a.getWindow().getDecorView();
        // Without this measure and layout pass every view keeps width and height 0, and shows()
        // would report false for all of them.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
    }

    static boolean shows(View v) {
        // isShown alone would also pass for a visible view never laid out, so a non-zero size is
        // required too.
        return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0;
    }

    private static Action made(ActionEdit edit) {
        // The latest toast is the failure message, so a refused save reports why the editor stayed
        // open.
        assertTrue(ShadowToast.getTextOfLatestToast(), edit.isFinishing());
        // Rebuilds the Action from the result's "actisss" bundle, the reverse of the packing done
        // in open.
        return new Action(new PackedObject(shadowOf(edit).getResultIntent().getBundleExtra("actisss")));
    }

    private static int positionOf(ListView list, long id) {
        // Linear scan from an adapter item id, an action code in the picker, to its position; an
        // id not present fails the test rather than clicking a wrong row.
        for (int p = 0; p < list.getAdapter().getCount(); p++)
            if (list.getAdapter().getItemId(p) == id)
                return p;
        throw new AssertionError("no row " + id);
    }

    @Test
    public void newActionIsPickedFromTheCatalogueAndGetsItsRows() {
        ActionEdit edit = open(null, -9999);
        ActionPickerDialog picker = (ActionPickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        ListView list = picker.listView;
        int category = ActionInfoUtil.categoryIndexOf(10);
        // First click opens the category holding action 548; the second clicks 548 at its position
        // in the list as it then stands, passing the code as the row id.
        list.performItemClick(null, category, category);
        list.performItemClick(null, positionOf(list, 548), 548);
        ShadowLooper.idleMainLooper();
        assertFalse(picker.isShowing());

        // After the pick, the rows follow the action's definition: argument 0 labelled pl_text
        // with a visible edit field, argument 1 an unchecked checkbox, argument 2's row gone.
        assertEquals(548, edit.getAction().getCode());
        assertEquals(edit.getString(R.string.pl_text), edit.argLabel[0].getText().toString());
        assertEquals(View.VISIBLE, edit.argEdit[0].getVisibility());
        assertEquals(View.VISIBLE, edit.argCheckbox[1].getVisibility());
        assertFalse(edit.argCheckbox[1].isChecked());
        assertEquals(View.GONE, edit.argLayout[2].getVisibility());

        // the text is mandatory: the editor stays open and says so
        back(edit);
        assertFalse(edit.isFinishing());
        assertNotNull(ShadowToast.getTextOfLatestToast());

        edit.argEdit[0].setText("hi");
        back(edit);
        assertTrue(edit.isFinishing());
        Intent result = shadowOf(edit).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The -9999 passed in as "actioncode" comes back unchanged as "actionindex".
        assertEquals(-9999, result.getIntExtra("actionindex", 0));
        Action made = new Action(new PackedObject(result.getBundleExtra("actisss")));
        assertEquals(548, made.getCode());
        assertEquals("hi", made.getStringArg(0).getText());
    }

    @Test
    public void ifConditionsAreAddedChangedAndRemovedAndKeptWithTheAction() {
        Action flash = new Action(548);
        flash.setArg(0, "hi");
        ActionEdit edit = open(flash, 0);
        View add = edit.findViewById(R.id.condition_add);
        layOut(edit);
        assertTrue(shows(add));
        // Two clicks on condition_add give two condition rows in the section.
        add.performClick();
        add.performClick();
        ViewGroup section = (ViewGroup) add.getParent();
        // Children 1 and 3 are the two condition rows and child 2 the spinner joining them, set to
        // Or below; child 0 is not used here.
        View first = section.getChildAt(1), second = section.getChildAt(3);
        ((EditText) first.findViewById(R.id.lhs)).setText("%mode");
        ((Spinner) first.findViewById(R.id.condition_op)).setSelection(ConditionEval.ConditionOp.Matches.ordinal());
        ((EditText) first.findViewById(R.id.rhs)).setText("on*");
        ((Spinner) section.getChildAt(2)).setSelection(ActionCondition.BoolOp.Or.ordinal());
        ((EditText) second.findViewById(R.id.lhs)).setText("%n");
        ((Spinner) second.findViewById(R.id.condition_op)).setSelection(ConditionEval.ConditionOp.Even.ordinal());
        // Laid out again after the operator changes, since they alter which fields show.
        layOut(edit);
        assertTrue(shows(second.findViewById(R.id.lhs)));
        assertFalse(second.findViewById(R.id.rhs).isShown()); // Even has no right side
        back(edit);
        Action made = made(edit);
        // Matches is described as "~" and the Or join as "OR".
        assertEquals("%mode ~ on* OR %n Even", made.getCondition().describe(edit.getResources()));

        // reopened, the conditions show; the first removed, the second stays
        edit = open(made, 0);
        section = (ViewGroup) edit.findViewById(R.id.condition_add).getParent();
        // Reopened conditions keep their order: child 3 still holds the %n row.
        assertEquals("%n", ((EditText) section.getChildAt(3).findViewById(R.id.lhs)).getText().toString());
        // With the first row removed only the %n condition is left, so the description loses the
        // OR.
        section.getChildAt(1).findViewById(R.id.condition_remove).performClick();
        back(edit);
        assertEquals("%n Even", made(edit).getCondition().describe(edit.getResources()));
    }

    @Test
    public void textArgumentsOfAPickingKindGetTheirPicker() throws Exception {
        // Read File's File ("f"): the file picked lands in the field
        ActionEdit edit = open(new Action(417), 0);
        layOut(edit);
        // valueButton[0] is the picker button beside the file field; tapping it starts FileSelect
        // for a result.
        assertTrue(shows(edit.valueButton[0]));
        assertFalse(edit.valueButton[1].isShown()); // a variable name ("uvar") has no picker
        edit.valueButton[0].performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(FileSelect.class.getName(), pick.getComponent().getClassName());
        // receiveResult passes the path to the editor's onActivityResult, which writes it into
        // argEdit[0].
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(FileSelect.EXTRA_PATH, "/sdcard/notes.txt"));
        assertEquals("/sdcard/notes.txt", edit.argEdit[0].getText().toString());

        // Dialog List's Long Click Task ("m"): one of the named tasks
        Task kettle = TaskerDataStore.newTask();
        kettle.setName("Kettle");
        TaskerDataStore.getPassiveData(RuntimeEnvironment.getApplication()).addTask(kettle);
        try {
            Action list = new Action(378);
            // With argument 1 at 0, row 5, the long click task, is shown, as the edit-helper test
            // below checks.
            list.setArg(1, 0);
            edit = open(list, 0);
            layOut(edit);
            edit.valueButton[5].performClick();
            ShadowLooper.idleMainLooper();
            // The chooser appears once the looper is idled; "Kettle" is chosen from it.
            EventEditTest.choose("Kettle");
            assertEquals("Kettle", edit.argEdit[5].getText().toString());
        } finally {
            TaskServiceWatch.dropLoadedData();
        }
    }

    @Test
    public void anImageArgumentTakesTheIconPickedAndShowsItWhenReopened() {
        Action notify = new Action(523);
        notify.setArg(0, "Hello");
        notify.setArg(5, 3);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ActionEdit edit = open(notify, 0);
        layOut(edit);
        assertTrue(shows(edit.valueButton[2]));
        edit.valueButton[2].performClick();
        Intent start = shadowOf(edit).getNextStartedActivityForResult().intent;
        // ImageSelect is built by hand from the intent the editor started, so its result can be
        // passed back by hand.
        ImageSelect images = Robolectric.buildActivity(ImageSelect.class, start).setup().get();
        ListView sources = (ListView) shadowOf(images).getContentView();
        // Clicks the source row whose text equals pl_file, which makes ImageSelect start
        // FileSelect for a result.
        for (int p = 0; p < sources.getAdapter().getCount(); p++)
            if (edit.getString(R.string.pl_file).equals(sources.getAdapter().getItem(p)))
                sources.performItemClick(null, p, p);
        Intent file = shadowOf(images).getNextStartedActivityForResult().intent;
        shadowOf(images).receiveResult(file, Activity.RESULT_OK, new Intent().putExtra(FileSelect.EXTRA_PATH, "/sdcard/bell.png"));
        // Two hops: FileSelect's path goes to ImageSelect, and ImageSelect's result intent then
        // answers the editor's own request.
        shadowOf(edit).receiveResult(start, Activity.RESULT_OK, shadowOf(images).getResultIntent());
        back(edit);
        Action made = made(edit);
        assertEquals("/sdcard/bell.png", made.getImageArg(2).getFilePath());

        edit = open(made, 0);
        layOut(edit);
        assertTrue(shows(edit.argValueText[2]));
        // Reopened, the image row shows the saved path as text in argValueText[2].
        assertEquals("/sdcard/bell.png", edit.argValueText[2].getText().toString());
    }

    /** Once an action was picked, the picker shows how many new actions a category holds, and flags them. */
    @Test
    public void thePickerMarksNewActionsOnceOneWasPicked() {
        // The first open and pick records 548 as picked; the second open below shows a fresh
        // picker.
        open(null, -9999);
        ActionPickerDialog picker = (ActionPickerDialog) ShadowDialog.getLatestDialog();
        int category = ActionInfoUtil.categoryIndexOf(10);
        picker.listView.performItemClick(null, category, category);
        picker.listView.performItemClick(null, positionOf(picker.listView, 548), 548);
        ShadowLooper.idleMainLooper();

        open(null, -9999);
        picker = (ActionPickerDialog) ShadowDialog.getLatestDialog();
        View decor = picker.getWindow().getDecorView();
        // Height AT_MOST lets the dialog take its own height, which the layout then uses.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, 720, decor.getMeasuredHeight());
        // getChildAt counts from the first visible row, so the category's adapter position is
        // offset by getFirstVisiblePosition.
        View row = picker.listView.getChildAt(category - picker.listView.getFirstVisiblePosition());
        assertTrue(shows(row.findViewById(R.id.badge)));
        picker.listView.performItemClick(null, category, category);
        // getView builds the 523 row straight from the adapter, so its badge is checked whether or
        // not that row is on screen.
        View notify = picker.listView.getAdapter().getView(positionOf(picker.listView, 523), null, picker.listView);
        assertEquals(View.VISIBLE, notify.findViewById(R.id.badge).getVisibility());
    }

    @Test
    public void newActionsStartWithTheirDefinitionsDefaultsAndNumbersStayInTheirRange() {
        ActionEdit edit = open(null, -9999);
        ActionPickerDialog picker = (ActionPickerDialog) ShadowDialog.getLatestDialog();
        int category = ActionInfoUtil.categoryIndexOf(10);
        picker.listView.performItemClick(null, category, category);
        picker.listView.performItemClick(null, positionOf(picker.listView, 559), 559);
        layOut(edit);
        // Say: Respect Audio Focus is "true", Pitch "1:10:5"
        assertTrue(edit.argCheckbox[5].isChecked());
        assertEquals("5", edit.argEdit[3].getText().toString());
        edit.argEdit[0].setText("hi");
        edit.argEdit[1].setText("en");
        // The expected refusal names the row's own label.
        String refused = ResourceStrings.getFormattedString(edit, R.string.f_zero_length_num, edit.argLabel[3].getText().toString());
        // Both 99 and -4 fall outside Pitch's range of 1 to 10, and each is refused with the same
        // toast while the editor stays open.
        for (String typed : new String[]{"99", "-4"}) {
            edit.argEdit[3].setText(typed);
            back(edit);
            assertFalse(edit.isFinishing());
            assertEquals(refused, ShadowToast.getTextOfLatestToast());
        }
        // A variable name is accepted in place of a number and saved as the int argument's
        // variable rather than a value.
        edit.argEdit[3].setText("%pitch");
        back(edit);
        Action made = made(edit);
        assertTrue(made.getBoolArg(5).isTrue());
        assertEquals("%pitch", made.getIntArg(3).getVariable());

        // Scene Element Position's X has no default (""): it starts at 0
        edit = open(null, -9999);
        picker = (ActionPickerDialog) ShadowDialog.getLatestDialog();
        // A different category, 102, holds action 57.
        category = ActionInfoUtil.categoryIndexOf(102);
        picker.listView.performItemClick(null, category, category);
        picker.listView.performItemClick(null, positionOf(picker.listView, 57), 57);
        layOut(edit);
        assertEquals("0", edit.argEdit[3].getText().toString());
    }

    @Test
    public void outputVariablesOfABuiltInActionHaveNoPlusButton() {
        ActionEdit edit = open(new Action(366), 0);
        layOut(edit);
        assertTrue(shows(edit.argLabel[0])); // Get Current Location's Output Variables
        // The row's label shows, but the plus button beside it stays hidden.
        assertFalse(edit.pluginButton[0].isShown());
    }

    @Test
    public void searchInThePickerChoosesTheActionFound() {
        ActionEdit edit = open(null, -9999);
        ActionPickerDialog picker = (ActionPickerDialog) ShadowDialog.getLatestDialog();
        // showSearch focuses the search field, so getCurrentFocus returns it.
        picker.showSearch();
        EditText search = (EditText) picker.getCurrentFocus();
        // Typing the action's own name should leave 548 among the rows; positionOf fails the test
        // if it does not.
        search.setText(ActionInfoUtil.getName(548));
        ListView list = picker.listView;
        list.performItemClick(null, positionOf(list, 548), 548);
        ShadowLooper.idleMainLooper();
        assertEquals(548, edit.getAction().getCode());
    }

    /** A search result tapped while the plugin category is open is the action picked, not a plugin. */
    @Test
    public void searchFromThePluginCategoryChoosesTheActionFound() {
        ActionEdit edit = open(null, -9999);
        ActionPickerDialog picker = (ActionPickerDialog) ShadowDialog.getLatestDialog();
        ListView list = picker.listView;
        int plugins = ActionInfoUtil.categoryIndexOf(100);
        // The plugin category is opened before searching, which is the case this test covers.
        list.performItemClick(null, plugins, plugins);
        picker.showSearch();
        ((EditText) picker.getCurrentFocus()).setText(ActionInfoUtil.getName(548));
        list.performItemClick(null, positionOf(list, 548), 548);
        ShadowLooper.idleMainLooper();
        assertEquals(548, edit.getAction().getCode());
    }

    /** Backing out of the picker opened from the menu keeps the action and the values typed in. */
    @Test
    public void cancellingThePickerOnAnActionKeepsItsValues() {
        Action flash = new Action(548);
        flash.setArg(0, "hello");
        ActionEdit edit = open(flash, 0);
        edit.argEdit[0].setText("hello there");
        // The menu item is looked up by its word_action title and reopens the picker over the
        // current action.
        edit.onOptionsItemSelected(SceneTest.menuItem(edit, edit.getString(R.string.word_action)));
        ActionPickerDialog picker = (ActionPickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // cancel() runs the dialog's cancel listener before dismissing it, as backing out would.
        picker.cancel();
        ShadowLooper.idleMainLooper();

        assertEquals("hello there", edit.argEdit[0].getText().toString());
        back(edit);
        assertEquals("hello there", made(edit).getStringArg(0).getText());
    }

    @Test
    public void editHelperHidesRowsThatTheModeMakesIrrelevant() {
        Action list = new Action(378);
        list.setArg(1, 0);
        // Argument 1 at 0 gives the single-choice mode; argument 9 is set to 30.
        list.setArg(9, 30);
        ActionEdit edit = open(list, 0);
        // single choice: the selected items (4) are hidden, the long click task (5) shown
        assertEquals(View.GONE, edit.argLayout[4].getVisibility());
        assertEquals(View.VISIBLE, edit.argLayout[5].getVisibility());
        assertEquals(View.VISIBLE, edit.argSpinner[1].getVisibility());

        // Selecting mode 1 makes the helper swap rows 4 and 5; running delayed UI tasks lets that
        // posted change apply.
        edit.argSpinner[1].setSelection(1);
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertEquals(View.VISIBLE, edit.argLayout[4].getVisibility());
        assertEquals(View.GONE, edit.argLayout[5].getVisibility());

        // its output variables (a bundle argument) need no plugin configuration, "?" args no text
        edit.argEdit[2].setText("Pick");
        edit.argEdit[3].setText("a,b");
        back(edit);
        assertTrue(ShadowToast.getTextOfLatestToast(), edit.isFinishing());
        Action made = new Action(new PackedObject(shadowOf(edit).getResultIntent().getBundleExtra("actisss")));
        // The mode picked on the spinner, 1, is what gets saved.
        assertEquals(1, made.getIntArg(1).getValue());
    }

    @Test
    public void aNumberFieldThatHoldsNoIntStaysOpenWithAMessage() {
        Action http = new Action(339);
        http.setArg(2, "http://example.org");
        ActionEdit edit = open(http, 0);
        // 99999999999 is beyond int's maximum of 2147483647 and "-" alone has no digits, so
        // neither parses and each leaves the editor open with the zero-length-number message.
        for (String typed : new String[]{"99999999999", "-"}) {
            edit.argEdit[8].setText(typed);
            back(edit);
            assertFalse(edit.isFinishing());
            assertEquals(ResourceStrings.getFormattedString(edit, R.string.f_zero_length_num, edit.argLabel[8].getText().toString()),
                    ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void useHtmlRowIsLabelledInPlainWords() {
        ActionEdit edit = open(new Action(377), 0);
        assertEquals("Use HTML", edit.argLabel[7].getText().toString());
    }

    @Test
    public void outputVariablesRowShowsItsLabelAndNoBundleKey() {
        // an HTTP Request whose output variables the edit helper has written into its bundle
        Action http = new Action(339);
        android.os.Bundle outputs = new android.os.Bundle();
        // One entry is written: a variable name and a label, separated by a newline.
        outputs.putStringArray(VariableUtils.EXTRA_RELEVANT_VARIABLES, new String[]{"%http_data\nData"});
        http.getBundleArg(0).setBundle(outputs);
        ActionEdit edit = open(http, 0);
        assertEquals(edit.getString(R.string.pl_output_variables), edit.argLabel[0].getText().toString());
        // The value text stays empty instead of showing the bundle's contents.
        assertEquals("", edit.argValueText[0].getText().toString());
    }

    @Test
    public void theShortcutPickedFromAnAppGoesIntoItsRow() {
        ResolveInfo offer = new ResolveInfo();
        offer.activityInfo = new ActivityInfo();
        offer.activityInfo.packageName = "org.example.notes";
        offer.activityInfo.name = "org.example.notes.NewNote";
        offer.activityInfo.nonLocalizedLabel = "New note";
        // A fake app offering ACTION_CREATE_SHORTCUT is registered so the app list has a row for
        // it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CREATE_SHORTCUT), offer);
        ActionEdit edit = open(new Action(370), 0);
        edit.valueButton[1].performClick();
        // The host activity's start is read from the application's shadow and the host is built by
        // hand from it.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity host = Robolectric.buildActivity(ActivityGenericActionForResult.class, start).setup().get();
        // The host shows a dialog listing the apps; its ListView is found in the dialog's decor
        // and row 0 is clicked.
        ListView apps = DialogFactoryTest.find(DialogFactoryTest.nextDialog().getWindow().getDecorView(), ListView.class);
        apps.performItemClick(null, 0, apps.getAdapter().getItemId(0));
        // the app's shortcut screen, started for its result after the host's own start
        ShadowActivity.IntentForResult request = null;
        // Polls for up to 10 seconds, idling the looper, until a started-for-result request
        // targets NewNote; earlier requests from the host's own start are skipped.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && (request == null || !offer.activityInfo.name.equals(request.intent.getComponent().getClassName())); ) {
            ShadowLooper.idleMainLooper();
            request = shadowOf(host).getNextStartedActivityForResult();
        }

        Intent shortcut = new Intent(Intent.ACTION_VIEW, Uri.parse("notes://new"));
        // The shortcut's intent goes back under EXTRA_SHORTCUT_INTENT.
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut));
        // The field fills only after more looper work, so idling continues until it is non-empty
        // or 10 seconds pass.
        for (long end = System.currentTimeMillis() + 10000; edit.argEdit[1].length() == 0 && System.currentTimeMillis() < end; )
            ShadowLooper.idleMainLooper();
        // The row holds the shortcut intent in its toUri(0) form.
        assertEquals(shortcut.toUri(0), edit.argEdit[1].getText().toString());
    }

    @Test
    public void aCancelledPreviousAppsQuestionLeavesThePackageRowAsItWas() {
        Action info = new Action(335);
        info.setArg(1, "org.example.notes");
        ActionEdit edit = open(info, 0);
        layOut(edit);
        // valueButton[1] opens a dialog of ways to fill the package row, from which
        // select_previous_apps is chosen.
        edit.valueButton[1].performClick();
        Dialog modes = DialogFactoryTest.nextDialog();
        EventEditTest.choose(edit.getString(R.string.select_previous_apps));
        ((AlertDialog) DialogFactoryTest.nextDialog(modes)).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Two seconds of idling let any late write to the field happen before the check.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; )
            ShadowLooper.idleMainLooper();
        // The package row is unchanged after the neutral button closed the question.
        assertEquals("org.example.notes", edit.argEdit[1].getText().toString());
    }

    @Test
    public void helpOfTheActionShowsItsPageFromTheUserGuide() throws Exception {
        // A help page named after the action code is placed in the English help folder; the mkdirs
        // assertion requires that folder not to exist yet.
        File page = new File(HTMLView.getHelpFolder("en"), "help/ah_548.html");
        assertTrue(page.getParentFile().mkdirs());
        page.createNewFile();
        ActionEdit edit = open(new Action(548), 0);
        // The help menu item starts HTMLView.
        shadowOf(edit).clickMenuItem(HasArgsEdit.MENU_HELP_SCREEN);
        Intent help = shadowOf(edit).getNextStartedActivity();
        assertEquals(HTMLView.class.getName(), help.getComponent().getClassName());

        HTMLView view = Robolectric.buildActivity(HTMLView.class, help).setup().get();
        WebView web = (WebView) ((ViewGroup) shadowOf(view).getContentView()).getChildAt(0);
        // The WebView, first child of HTMLView's content view, loads the file URI of that page.
        assertEquals(Uri.fromFile(page).toString(), shadowOf(web).getLastLoadedUrl());
    }
}
