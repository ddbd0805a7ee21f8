package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

    private static ActionEdit open(Action action, int index) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActionEdit.class).putExtra("actioncode", index);
        if (action != null)
            i.putExtra("aci", action.toPackedObject(0).toBundle());
        ActionEdit edit = Robolectric.buildActivity(ActionEdit.class, i).setup().get();
        ShadowLooper.idleMainLooper();
        return edit;
    }

    private static void back(ActionEdit edit) {
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static int positionOf(ListView list, long id) {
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
        list.performItemClick(null, category, category);
        list.performItemClick(null, positionOf(list, 548), 548);
        ShadowLooper.idleMainLooper();
        assertFalse(picker.isShowing());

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
        assertEquals(-9999, result.getIntExtra("actionindex", 0));
        Action made = new Action(new PackedObject(result.getBundleExtra("actisss")));
        assertEquals(548, made.getCode());
        assertEquals("hi", made.getStringArg(0).getText());
    }

    @Test
    public void searchInThePickerChoosesTheActionFound() {
        ActionEdit edit = open(null, -9999);
        ActionPickerDialog picker = (ActionPickerDialog) ShadowDialog.getLatestDialog();
        picker.showSearch();
        EditText search = (EditText) picker.getCurrentFocus();
        search.setText(ActionInfoUtil.getName(548));
        ListView list = picker.listView;
        list.performItemClick(null, positionOf(list, 548), 548);
        ShadowLooper.idleMainLooper();
        assertEquals(548, edit.getAction().getCode());
    }

    @Test
    public void editHelperHidesRowsThatTheModeMakesIrrelevant() {
        Action list = new Action(378);
        list.setArg(1, 0);
        ActionEdit edit = open(list, 0);
        // single choice: the selected items (4) are hidden, the long click task (5) shown
        assertEquals(View.GONE, edit.argLayout[4].getVisibility());
        assertEquals(View.VISIBLE, edit.argLayout[5].getVisibility());
        assertEquals(View.VISIBLE, edit.argSpinner[1].getVisibility());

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
        assertEquals(1, made.getIntArg(1).getValue());
    }

    @Test
    public void aNumberFieldThatHoldsNoIntStaysOpenWithAMessage() {
        Action http = new Action(339);
        http.setArg(2, "http://example.org");
        ActionEdit edit = open(http, 0);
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
        outputs.putStringArray(VariableUtils.EXTRA_RELEVANT_VARIABLES, new String[]{"%http_data\nData"});
        http.getBundleArg(0).setBundle(outputs);
        ActionEdit edit = open(http, 0);
        assertEquals(edit.getString(R.string.pl_output_variables), edit.argLabel[0].getText().toString());
        assertEquals("", edit.argValueText[0].getText().toString());
    }

    @Test
    public void theShortcutPickedFromAnAppGoesIntoItsRow() {
        ResolveInfo offer = new ResolveInfo();
        offer.activityInfo = new ActivityInfo();
        offer.activityInfo.packageName = "org.example.notes";
        offer.activityInfo.name = "org.example.notes.NewNote";
        offer.activityInfo.nonLocalizedLabel = "New note";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CREATE_SHORTCUT), offer);
        ActionEdit edit = open(new Action(370), 0);
        edit.valueButton[1].performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity host = Robolectric.buildActivity(ActivityGenericActionForResult.class, start).setup().get();
        ListView apps = DialogFactoryTest.find(DialogFactoryTest.nextDialog().getWindow().getDecorView(), ListView.class);
        apps.performItemClick(null, 0, apps.getAdapter().getItemId(0));
        // the app's shortcut screen, started for its result after the host's own start
        ShadowActivity.IntentForResult request = null;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && (request == null || !offer.activityInfo.name.equals(request.intent.getComponent().getClassName())); ) {
            ShadowLooper.idleMainLooper();
            request = shadowOf(host).getNextStartedActivityForResult();
        }

        Intent shortcut = new Intent(Intent.ACTION_VIEW, Uri.parse("notes://new"));
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut));
        for (long end = System.currentTimeMillis() + 10000; edit.argEdit[1].length() == 0 && System.currentTimeMillis() < end; )
            ShadowLooper.idleMainLooper();
        assertEquals(shortcut.toUri(0), edit.argEdit[1].getText().toString());
    }

    @Test
    public void helpOfTheActionShowsItsPageFromTheUserGuide() throws Exception {
        File page = new File(HTMLView.getHelpFolder("en"), "help/ah_548.html");
        assertTrue(page.getParentFile().mkdirs());
        page.createNewFile();
        ActionEdit edit = open(new Action(548), 0);
        shadowOf(edit).clickMenuItem(HasArgsEdit.MENU_HELP_SCREEN);
        Intent help = shadowOf(edit).getNextStartedActivity();
        assertEquals(HTMLView.class.getName(), help.getComponent().getClassName());

        HTMLView view = Robolectric.buildActivity(HTMLView.class, help).setup().get();
        WebView web = (WebView) ((ViewGroup) shadowOf(view).getContentView()).getChildAt(0);
        assertEquals(Uri.fromFile(page).toString(), shadowOf(web).getLastLoadedUrl());
    }
}
