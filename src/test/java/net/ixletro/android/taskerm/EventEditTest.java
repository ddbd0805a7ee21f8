/*
 * Tests the event editor by driving it as a user would. A new event is built by clicking a
 * category row and then an event row in successive list dialogs; an existing event is opened from
 * a packed EventContext placed under the "scntxt" extra. Pressing back validates the arguments,
 * and on success the activity finishes with RESULT_OK and returns the edited event under the same
 * "scntxt" key, which is rebuilt through PackedObject. StartupInit.initContextStatics runs before
 * each editor is built.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventEditTest {

    /**
     * Searches the view tree depth first and returns the first ListView, so the row list is found
     * inside any dialog layout; returns null when the tree holds none.
     */
    private static ListView listOf(View v) {
        if (v instanceof ListView)
            return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = listOf(((ViewGroup) v).getChildAt(i));
                if (l != null)
                    return l;
            }
        return null;
    }

    /** Clicks the row that shows text in the latest list dialog. */
    static void choose(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = listOf(d.getWindow().getDecorView());
        // Rows are matched on String.valueOf of the adapter item, so the text must equal the
        // item's toString exactly; the first matching row wins.
        for (int p = 0; p < list.getAdapter().getCount(); p++)
            if (text.equals(String.valueOf(list.getAdapter().getItem(p)))) {
                // No row view is passed, so only the list's item-click listener sees the position
                // and id; idling the main looper then lets the dialog or change that the click
                // posted appear before the caller looks.
                list.performItemClick(null, p, list.getAdapter().getItemId(p));
                ShadowLooper.idleMainLooper();
                return;
            }
        // Reached only when no row matched, so a missing or renamed label fails with the text that
        // was sought.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void newEventIsPickedByCategoryAndNameAndReturned() {
        // The editor reads these statics while it is created, so they are set before the activity
        // is built.
        StartupInit.initContextStatics(RuntimeEnvironment.getApplication(), "test");
        EventEdit edit = Robolectric.buildActivity(EventEdit.class,
                new Intent(RuntimeEnvironment.getApplication(), EventEdit.class)).setup().get();
        // Runs what setup posted, so the category dialog is the latest dialog when choose looks
        // for it.
        ShadowLooper.idleMainLooper();
        // The category comes first because the event list dialog only opens after a category row
        // is clicked.
        choose(EventSpecs.getCategoryLabel(edit.getResources(), 10));
        choose(EventSpecs.getEventName(302));
        // the time set event has no arguments: no rows
        assertEquals(View.GONE, edit.argLayout[0].getVisibility());
        // Back is the save path: it validates and finishes, so isFinishing and RESULT_OK show the
        // new event was accepted.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Rebuilding the returned bundle through PackedObject checks that the chosen code 302
        // survived the round trip.
        EventContext made = new EventContext(new PackedObject(shadowOf(edit).getResultIntent().getBundleExtra("scntxt")));
        assertEquals(302, made.getCode());
    }

    /** The editor of event, opened as Main opens it, on a measured window. */
    private static EventEdit open(EventContext event) {
        StartupInit.initContextStatics(RuntimeEnvironment.getApplication(), "test");
        // The event is packed with toPackedObject(0) and turned into a bundle under "scntxt", the
        // key the editor also writes its result under.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventEdit.class).putExtra("scntxt", event.toPackedObject(0).toBundle());
        EventEdit edit = Robolectric.buildActivity(EventEdit.class, intent).setup().get();
        // Measures and lays out the window so visibility checks such as ActionEditTest.shows
        // reflect what is on screen.
        ActionEditTest.layOut(edit);
        return edit;
    }

    private static EventContext backAndResult(EventEdit edit) {
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The latest toast is the failure message, so a refused save reports the editor's own
        // validation text.
        assertTrue(ShadowToast.getTextOfLatestToast(), edit.isFinishing());
        return new EventContext(new PackedObject(shadowOf(edit).getResultIntent().getBundleExtra("scntxt")));
    }

    @Test
    public void aCallersContactIsPickedIntoItsField() {
        // Granted before the editor opens, so the value button can offer the contact choices.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        EventEdit edit = open(new EventContext(2003)); // Missed Call's Caller ("p")
        assertTrue(ActionEditTest.shows(edit.valueButton[0]));
        // The value button opens a list dialog; idling lets it show before choose reads the latest
        // dialog.
        edit.valueButton[0].performClick();
        ShadowLooper.idleMainLooper();
        choose("Any Contact");
        // The picked row writes its stored form "C:ANY", not its label, into the first field.
        assertEquals("C:ANY", edit.argEdit[0].getText().toString());
    }

    @Test
    public void anAppArgumentIsPickedInAppSelectAndShown() {
        AppSelectTest.addApp(Intent.CATEGORY_LAUNCHER, "com.example.mail", "com.example.mail.Inbox", "Mail");
        AppSelect.markAppCacheStale(); // as a new install does
        // Runs AsyncTask work inline, so the app list is loaded synchronously and the grid is
        // filled when it is read.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());

        EventEdit edit = open(new EventContext(201)); // Assist's App
        assertTrue(ActionEditTest.shows(edit.valueButton[0]));
        edit.valueButton[0].performClick();
        // Takes the intent that the value button started for a result and builds the picker from
        // it, as the system would.
        Intent start = shadowOf(edit).getNextStartedActivityForResult().intent;
        AppSelect picker = Robolectric.buildActivity(AppSelect.class, start).setup().get();
        ShadowLooper.idleMainLooper();
        GridView grid = picker.findViewById(R.id.target_grid);
        for (int p = 0; p < grid.getAdapter().getCount(); p++)
            if ("Mail".equals(((AppEntry) grid.getAdapter().getItem(p)).label))
                grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
        // Delivers the picker's result intent back to the editor together with the original
        // request intent.
        shadowOf(edit).receiveResult(start, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Laid out again because receiving the result changes which argument views are visible.
        ActionEditTest.layOut(edit);
        assertTrue(ActionEditTest.shows(edit.argValueText[0]));
        assertEquals("Mail", edit.argValueText[0].getText().toString());
        // The saved event holds the package, not the label shown, in its first package argument.
        assertEquals("com.example.mail", backAndResult(edit).getPackageArg(0).getPackage(0));
    }

    @Test
    public void everyArgumentShowsWithItsDefaultAndNumbersStayInTheirRange() {
        EventEdit edit = open(new EventContext(461)); // New Notification: its 8th, New Only, is "true"
        assertTrue(ActionEditTest.shows(edit.argCheckbox[7]));
        assertTrue(edit.argCheckbox[7].isChecked());
        assertTrue(backAndResult(edit).getBoolArg(7).isTrue());

        edit = open(new EventContext(309)); // Steps: "1:999999:1"
        // Both inputs are refused: "12x" is not a number and 0 is below the minimum 1 of
        // "1:999999:1". Each time back leaves the editor open and the toast names the field's
        // label.
        for (String typed : new String[]{"12x", "0"}) {
            edit.argEdit[0].setText(typed);
            edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertFalse(edit.isFinishing());
            assertEquals(ResourceStrings.getFormattedString(edit, R.string.f_zero_length_num, edit.argLabel[0].getText().toString()),
                    ShadowToast.getTextOfLatestToast());
        }
        // 12 lies within 1..999999, so this save succeeds and stores 12.
        edit.argEdit[0].setText("12");
        assertEquals(12, backAndResult(edit).getIntArg(0).getValue());

        // a new Any Sensor event's Min Interval starts at its spec's default ("100:15000:1000")
        edit = Robolectric.buildActivity(EventEdit.class, new Intent(RuntimeEnvironment.getApplication(), EventEdit.class)).setup().get();
        ShadowLooper.idleMainLooper();
        choose(EventSpecs.getCategoryLabel(edit.getResources(), 50));
        choose(EventSpecs.getEventName(2088));
        assertEquals("1000", edit.argEdit[2].getText().toString());
    }

    @Test
    public void outputVariablesOfABuiltInEventHaveNoPlusButton() {
        EventEdit edit = open(new EventContext(2080)); // BT Connect
        assertTrue(ActionEditTest.shows(edit.argLabel[0]));
        // The window was laid out in open, so isShown reports the real on-screen state of the plus
        // button.
        assertFalse(edit.pluginButton[0].isShown());
    }

    /** The outputs that the edit screen of a new event of this code lists. */
    private static java.util.List<String> outputsOf(int code) {
        // The intent names no component; buildActivity supplies EventEdit. No layout pass is
        // needed because only the helper's argument strings are read.
        Intent intent = new Intent().putExtra("scntxt", new EventContext(code).toPackedObject(0).toBundle());
        EventEdit edit = Robolectric.buildActivity(EventEdit.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return edit.helper.getArgumentStrings();
    }

    @Test
    public void eventsListTheirOutputVariables() {
        // Set once here because outputsOf builds three editors without setting the statics itself.
        StartupInit.initContextStatics(RuntimeEnvironment.getApplication(), "test");
        assertTrue(outputsOf(2078).contains("%app_package")); // App Changed: output class, arg 0
        assertTrue(outputsOf(2087).contains("%fp_code")); // Fingerprint Gesture
        assertTrue(outputsOf(2085).contains("%lc_text")); // Logcat Entry
    }
}
