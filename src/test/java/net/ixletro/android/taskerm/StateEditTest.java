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
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvolia.taskerm.monitor.MonitorHarness;
import com.fenvolia.taskerm.util.TaskerApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The state editor: a state picked by category, its argument rows from its spec, and what it hands back to the profile. */
@RunWith(RobolectricTestRunner.class)
public class StateEditTest {

    private TaskerApp app;
    private MonitorHarness harness;

    @Before
    public void setUp() {
        app = (TaskerApp) RuntimeEnvironment.getApplication();
        app.getInitCompletable().blockingAwait();
    }

    @After
    public void tearDown() {
        if (harness != null) harness.stop();
    }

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

    private StateEdit newState(String category, String name) {
        StateEdit edit = Robolectric.buildActivity(StateEdit.class, new Intent(app, StateEdit.class)).setup().get();
        ConditionPicker picker = (ConditionPicker) ShadowDialog.getLatestDialog();
        pick(picker.listView, category);
        pick(picker.listView, name);
        assertFalse(picker.isShowing());
        return edit;
    }

    private static StateContext save(StateEdit edit) {
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        return new StateContext(new PackedObject(shadowOf(edit).getResultIntent().getBundleExtra("scntxt")));
    }

    /** Dark Mode picked and inverted in the editor: the profile of the saved state runs while the night mode is off. */
    @Test
    public void aStatePickedAndInvertedInTheEditorRunsItsProfileWhileItDoesNotHold() {
        RuntimeEnvironment.setQualifiers("+notnight");
        StateEdit edit = newState("Display", "Dark Mode");
        ((CheckBox) edit.findViewById(R.id.invert_checkbox)).setChecked(true);
        StateContext saved = save(edit);
        assertEquals(188, saved.getCode());
        assertTrue(saved.isInverted());

        harness = new MonitorHarness();
        harness.profile("inDayMode", saved);
        harness.start();
        assertTrue(MonitorHarness.awaitQueued("inDayMode"));
    }

    /** A new state gets its spec's arguments: Any Sensor's rows are labelled from its spec, a text row, a choice row, and the interval's bar set from its range and default. */
    @Test
    public void aNewStateGetsTheRowsOfItsSpec() {
        StateEdit edit = newState("Sensor", "Any Sensor");
        assertEquals("Type", edit.argLabel[1].getText().toString());
        assertEquals(View.VISIBLE, edit.argEdit[1].getVisibility());
        assertEquals(View.VISIBLE, edit.argSpinner[3].getVisibility());
        assertEquals(15000, edit.argSeekBar[2].getMax());
        assertEquals(1000, edit.argSeekBar[2].getProgress());
    }
}
