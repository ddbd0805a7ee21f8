/*
 * Opens the Any Sensor state and event edit screens with arguments already set. Each test checks
 * that the interval row 2 is hidden exactly while the interval type on row 3 is None, both when
 * the screen opens and after the spinner changes. Both screens take the packed context from the
 * "scntxt" extra, and every change is followed by a main-looper idle so that the listener has run
 * before visibility is read.
 */
package com.fenvolia.taskerm.helper.edit;

import static com.fenvolia.taskerm.dialog.DialogFactoryTest.find;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import net.ixletro.android.taskerm.EventContext;
import net.ixletro.android.taskerm.EventEdit;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.StateContext;
import net.ixletro.android.taskerm.StateEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The state and event edit screens through their edit helpers (StateEditHelper, EventHelper): the
 * definition's delegate hides the rows that its input makes irrelevant. Any Sensor: 0 output
 * variables, 1 type, 2 minimum interval, 3 interval type (Throttle, Sample, Debounce, Buffer,
 * None); with None there is no interval to give.
 */
@RunWith(RobolectricTestRunner.class)
public class StateEditHelperTest {
    /**
     * These are spinner positions in the interval type list: Throttle is 0 and None is 4.
     */
    private static final int NONE = 4, THROTTLE = 0;

    /**
     * Shared by both screens: it builds and sets up the activity, then idles so that posted
     * start-up work has run.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T edit = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return edit;
    }

    /**
     * Works for both screens through HasArgsEdit. The idle is needed because the spinner's
     * listener only fires from the main looper.
     */
    private static void choose(HasArgsEdit edit, int arg, int position) {
        find(edit.getArgLayouts()[arg], Spinner.class).setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * State code 190 with an empty type, a 1000 interval and the given interval type, so only the
     * interval type differs between calls.
     */
    private static StateEdit openAnySensorState(int intervalType) {
        StateContext state = new StateContext(190);
        state.getBundleArg(0);
        state.setStringArg(1, "");
        state.setIntArg(2, 1000);
        state.setIntArg(3, intervalType);
        return open(StateEdit.class, new Intent().putExtra("scntxt", state.toPackedObject(0).toBundle()));
    }

    @Test
    public void anySensorStateHidesTheIntervalWhileItsTypeIsNone() {
        // the type row comes after the interval row: a saved type shows as saved, and decides
        assertEquals(View.VISIBLE, openAnySensorState(THROTTLE).getArgLayouts()[2].getVisibility());
        StateEdit edit = openAnySensorState(NONE);
        // The saved None must show as selected before its effect is checked, since the hidden row
        // depends on that selection.
        assertEquals(NONE, find(edit.getArgLayouts()[3], Spinner.class).getSelectedItemPosition());
        assertEquals(View.GONE, edit.getArgLayouts()[2].getVisibility());
        choose(edit, 3, THROTTLE);
        // Choosing Throttle brings the interval row back without reopening the screen.
        assertEquals(View.VISIBLE, edit.getArgLayouts()[2].getVisibility());
    }

    @Test
    public void anySensorEventHidesTheIntervalWhileItsTypeIsNone() {
        // The event uses the same argument layout as the state and starts from Throttle, so it
        // checks the opposite change: the row hides when None is chosen.
        EventContext event = new EventContext(2088);
        event.getBundleArg(0);
        event.setStringArg(1, "");
        event.setIntArg(2, 1000);
        event.setIntArg(3, THROTTLE);
        EventEdit edit = open(EventEdit.class, new Intent().putExtra("scntxt", event.toPackedObject(0).toBundle()));
        assertEquals(View.VISIBLE, edit.getArgLayouts()[2].getVisibility());
        choose(edit, 3, NONE);
        assertEquals(View.GONE, edit.getArgLayouts()[2].getVisibility());
    }
}
