/*
 * Drives the StateEdit activity under Robolectric. open() starts it, optionally with a state
 * packed into the "scntxt" extra; the tests then act on its views and its ConditionPicker dialog.
 * back() presses Back and unpacks the result from that same extra, returning null when the editor
 * refused to finish. The last test feeds the saved state to MonitorHarness to show that inversion
 * reaches the monitor. init() must run first, so the context statics the editor reads are in
 * place.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvolia.taskerm.monitor.MonitorHarness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StateEditTest {

    @Before
    public void init() {
        StartupInit.initContextStatics(RuntimeEnvironment.getApplication(), "test");
    }

    /**
     * With a null state no extra is added, and the editor opens as for a new state, with the
     * ConditionPicker already showing.
     */
    private static StateEdit open(StateContext state) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), StateEdit.class);
        if (state != null)
            i.putExtra("scntxt", state.toPackedObject(0).toBundle());
        StateEdit edit = Robolectric.buildActivity(StateEdit.class, i).setup().get();
        // Idling lets the dialogs and views posted during setup appear before the test looks for
        // them.
        ShadowLooper.idleMainLooper();
        return edit;
    }

    private static StateContext back(StateEdit edit) {
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        // A state the editor refuses leaves the activity open. That case returns null here, before
        // the result code is read.
        if (!edit.isFinishing())
            return null;
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        return new StateContext(new PackedObject(shadowOf(edit).getResultIntent().getBundleExtra("scntxt")));
    }

    @Test
    public void newStateIsFoundInThePickerSearchAndReturnedInverted() {
        StateEdit edit = open(null);
        ConditionPicker picker = (ConditionPicker) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // Showing the search gives focus to its text box, so the current focus is the filter field
        // that the state's name narrows.
        picker.showSearch();
        ((EditText) picker.getCurrentFocus()).setText(StateNames.getName(188));
        ListView list = picker.listView;
        // Picker rows carry state codes as their item ids, so the row is found by id 188, not by
        // position. If several rows match, the last one wins.
        int row = -1;
        for (int p = 0; p < list.getAdapter().getCount(); p++)
            if (list.getAdapter().getItemId(p) == 188)
                row = p;
        list.performItemClick(null, row, 188);
        ShadowLooper.idleMainLooper();
        assertFalse(picker.isShowing());

        ((CheckBox) edit.findViewById(R.id.invert_checkbox)).setChecked(true);
        StateContext made = back(edit);
        assertEquals(188, made.getCode());
        assertTrue(made.isInverted());
    }

    @Test
    public void anySensorStateNeedsASensorTypeAndKeepsItsStoredValues() {
        // Int arg 3 is set before opening, to show that stored values the editor doesn't display
        // still reach its result.
        StateContext sensor = new StateContext(190);
        sensor.setIntArg(3, 4);
        StateEdit edit = open(sensor);

        // no sensor type: the editor stays and says why
        assertEquals(null, back(edit));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(edit.getString(R.string.pl_type)));

        // argEdit, argLabel, argSeekBar and argSpinner are indexed by argument number, so
        // argEdit[1] edits string arg 1.
        edit.argEdit[1].setText("light");
        StateContext made = back(edit);
        assertEquals(190, made.getCode());
        assertEquals("light", made.getStringArg(1).getText());
        assertEquals(4, made.getIntArg(3).getValue());
    }

    /** Backing out of the picker opened from the menu keeps the state and the values typed in. */
    @Test
    public void cancellingThePickerOnAStateKeepsItsValues() {
        StateContext sensor = new StateContext(190);
        sensor.setIntArg(3, 4);
        StateEdit edit = open(sensor);
        edit.argEdit[1].setText("light");
        // SceneTest.menuItem looks up the menu item by its title text. Selecting the word_state
        // item reopens the picker over the state being edited.
        edit.onOptionsItemSelected(SceneTest.menuItem(edit, edit.getString(R.string.word_state)));
        ConditionPicker picker = (ConditionPicker) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // Cancelling must leave both the typed text and the stored int arg in place, as the result
        // below checks.
        picker.cancel();
        ShadowLooper.idleMainLooper();

        StateContext made = back(edit);
        assertEquals("light", made.getStringArg(1).getText());
        assertEquals(4, made.getIntArg(3).getValue());
    }

    /** A state picked by its category gets the rows of its spec: Any Sensor's interval bar runs to the spec's maximum from its default. */
    @Test
    public void aStatePickedByCategoryGetsTheRowsOfItsSpec() {
        StateEdit edit = open(null);
        ConditionPicker picker = (ConditionPicker) ShadowDialog.getLatestDialog();
        // Two picks are needed: first the "Sensor" category row, then the "Any Sensor" state
        // inside it. Rows are matched by their item text, not by id.
        pick(picker.listView, "Sensor");
        pick(picker.listView, "Any Sensor");
        assertFalse(picker.isShowing());
        assertEquals("Type", edit.argLabel[1].getText().toString());
        assertEquals(View.VISIBLE, edit.argSpinner[3].getVisibility());
        // Arg 2 is the interval bar: its max of 15000 and progress of 1000 come from the spec's
        // maximum and default.
        assertEquals(15000, edit.argSeekBar[2].getMax());
        assertEquals(1000, edit.argSeekBar[2].getProgress());
    }

    /**
     * Clicks the first row whose item text equals text, passing that row's real view and id as a
     * user tap would. It then idles the looper so the click takes effect. A missing row fails the
     * test.
     */
    private static void pick(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (text.equals(String.valueOf(adapter.getItem(i)))) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError(text + " not listed");
    }

    /** An inverted state saved by the editor makes its profile active while the state doesn't hold. */
    @Test
    public void anInvertedStateRunsItsProfileWhileItDoesNotHold() {
        // Fixing the night-mode qualifier means the outcome depends on the saved inversion, not on
        // the host's setting.
        RuntimeEnvironment.setQualifiers("+notnight");
        StateEdit edit = open(new StateContext(188));
        ((CheckBox) edit.findViewById(R.id.invert_checkbox)).setChecked(true);
        StateContext made = back(edit);
        MonitorHarness harness = new MonitorHarness();
        // The profile's only condition is the edited, inverted state, so the profile being queued
        // shows that the inversion was saved and honoured.
        harness.profile("inDayMode", made);
        harness.start();
        try {
            assertTrue(MonitorHarness.awaitQueued("inDayMode"));
        } finally {
            // The harness is stopped even if the wait fails, so its monitor does not keep running
            // into later tests.
            harness.stop();
        }
    }
}
