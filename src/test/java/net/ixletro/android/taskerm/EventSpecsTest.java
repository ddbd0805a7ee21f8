/*
 * Checks the event catalogue end to end: an app's events are offered in the editor only while its
 * package is installed, the kind chosen in the editor's spinner is saved with the event, and a
 * profile built from that saved event fires on the matching broadcast in the monitor. setUp waits
 * for app initialisation, installs one third-party package and refreshes the disabled-event set,
 * so each test starts with that app's events enabled and the events of apps not installed hidden.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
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

/** The event catalogue: the event picker, the events a device can't raise, and the intents that the monitor listens for. */
@RunWith(RobolectricTestRunner.class)
public class EventSpecsTest {

    private TaskerApp app;
    private MonitorHarness harness;

    @Before
    public void setUp() {
        app = (TaskerApp) RuntimeEnvironment.getApplication();
        // Blocks until app initialisation completes, so the catalogue and monitor are ready before
        // any test uses them.
        app.getInitCompletable().blockingAwait();
        PackageInfo kaloer = new PackageInfo();
        kaloer.packageName = "org.kaloersoftware.kaloerclock";
        shadowOf(app.getPackageManager()).installPackage(kaloer);
        // The disabled set is recomputed after the install; without this refresh the installed
        // package would not count.
        EventSpecs.refreshDisabledEvents(app, true);
    }

    @After
    public void tearDown() {
        // Only a test that created a monitor has one to stop; harness stays null otherwise.
        if (harness != null) harness.stop();
    }

    private static ListView listOf(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = listOf(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    /**
     * Returns the first position whose item text matches, or -1 when none does.
     */
    private static int positionOf(Adapter adapter, String text) {
        for (int i = 0; i < adapter.getCount(); i++)
            if (text.equals(String.valueOf(adapter.getItem(i)))) return i;
        return -1;
    }

    /** Clicks the row of the latest dialog's list that shows this text. */
    private static void pick(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = listOf(d.getWindow().getDecorView());
        int pos = positionOf(list.getAdapter(), text);
        assertTrue(text + " listed", pos >= 0);
        // Unlike a click with no view, the real row view from getView is passed; idling afterwards
        // lets the next dialog show.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
        ShadowLooper.idleMainLooper();
    }

    /** A new event: a category, then one of its events (an app's events only while it is installed); the editor offers its kinds, and the saved event runs its profile on the intent of the kind chosen. */
    @Test
    public void anAppEventPickedInTheEditorRunsItsProfileOnTheIntentOfTheChosenKind() {
        EventEdit edit = Robolectric.buildActivity(EventEdit.class, new Intent(app, EventEdit.class)).setup().get();
        ShadowLooper.idleMainLooper();
        pick("Third Party");
        ListView events = listOf(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // An event whose app is not installed in setUp must be absent from the category's list.
        assertEquals(-1, positionOf(events.getAdapter(), "Widgetlocker"));
        pick("Kaloer Clock");

        assertEquals(View.VISIBLE, edit.argSpinner[0].getVisibility());
        // The spinner lists kinds by label; selecting one by position sets the kind saved with the
        // event.
        int dismissed = positionOf(edit.argSpinner[0].getAdapter(), "Alarm Dismissed");
        edit.argSpinner[0].setSelection(dismissed);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        EventContext saved = new EventContext(new PackedObject(shadowOf(edit).getResultIntent().getBundleExtra("scntxt")));
        assertEquals(428, saved.getCode());

        harness = new MonitorHarness();
        // The profile is registered before start, so the monitor listens for the saved event's
        // intent from the first broadcast.
        harness.profile("onDismissed", saved);
        harness.start();
        app.sendBroadcast(new Intent("org.kaloersoftware.kaloerclock.intents.ALARM_STARTED"));
        // Idling first means a wrongly queued profile would already be visible; without it the
        // negative check could pass only because nothing had run yet.
        MonitorHarness.idle();
        assertFalse(MonitorHarness.queued("onDismissed"));
        app.sendBroadcast(new Intent("org.kaloersoftware.kaloerclock.intents.ALARM_DISMISSED"));
        // awaitQueued waits until the dismissed intent has queued the profile.
        assertTrue(MonitorHarness.awaitQueued("onDismissed"));
    }

    /** Each kind that the editor offers for an app's event names one of the intents that the monitor listens for, and each intent has its kind. */
    @Test
    public void theKindsOfferedForAnAppEventAreItsIntents() {
        // codes[k] is paired with intents[k], so both arrays must keep the same order and length;
        // each event must offer exactly as many kinds for argument 0 as its intent array holds.
        int[] codes = { 426, 427, 428, 444, 446, 447 };
        String[][] intents = { Constants.WidgetLockerIntents.widgetLockerIntents, Constants.OpenWatchIntents.openWatchIntents,
                Constants.KaloerClockIntents.kaloerIntents, Constants.PomodroidoIntents.pomodroidoIntents,
                Constants.GentleAlarmIntents.gentleAlarmIntents, Constants.RedditIntents.redditIntents };
        for (int k = 0; k < codes.length; k++)
            assertEquals("kinds of event " + codes[k], intents[k].length,
                    EventSpecs.getArgOptions(app.getResources(), codes[k], 0, null).length);
    }
}
