/*
 * Robolectric tests of the action catalogue, each run against an application whose startup work
 * has finished. They drive the ActionEdit activity and the ActionPickerDialog it shows on start,
 * and they call ActionInfoUtil's search and availability checks directly. Installed packages and
 * intent handlers are faked through the shadow package manager. After changing packages, the tests
 * either call ActionInfoUtil.init again or let the package-added broadcast start its service
 * before they check availability again.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.AlarmClock;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvolia.taskerm.monitor.MonitorHarness;
import com.fenvolia.taskerm.util.TaskerApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The action catalogue: the picker's categories and actions, a picked action's arguments, search and availability. */
@RunWith(RobolectricTestRunner.class)
public class ActionInfoUtilTest {

    /**
     * The Robolectric application, cast to TaskerApp so that its initialization can be awaited.
     */
    private TaskerApp app;

    @Before
    public void setUp() {
        app = (TaskerApp) RuntimeEnvironment.getApplication();
        // Blocks until the app's startup completable finishes, so every test runs against a
        // finished startup instead of racing it.
        app.getInitCompletable().blockingAwait();
    }

    /**
     * Returns the first adapter position whose item, turned into a string, equals text. A missing
     * entry fails the test with an AssertionError naming the text instead of returning -1. Because
     * items go through String.valueOf, a null item compares as "null" and does not throw.
     */
    private static int positionOf(ListAdapter adapter, String text) {
        for (int i = 0; i < adapter.getCount(); i++)
            if (text.equals(String.valueOf(adapter.getItem(i)))) return i;
        throw new AssertionError(text + " not listed");
    }

    /**
     * Clicks a row the way a user would: it builds the row's view from the adapter and fires the
     * list's item click with the row's position and id. It then runs pending main-looper tasks, so
     * anything the click posted has happened before the test checks.
     */
    private static void click(ListView list, int pos) {
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
        ShadowLooper.idleMainLooper();
    }

    /** A new action: the picker lists the categories, then the chosen category's actions; the picked one comes to the editor with its arguments. */
    @Test
    public void pickingAnActionFromItsCategoryGivesTheEditorItsArguments() {
        // ActionEdit started with no action extra opens the picker at once, and the test fetches
        // it as the latest dialog.
        ActionEdit edit = Robolectric.buildActivity(ActionEdit.class, new Intent(app, ActionEdit.class)).setup().get();
        ActionPickerDialog picker = (ActionPickerDialog) ShadowDialog.getLatestDialog();
        ListView list = picker.listView;
        ListAdapter categories = list.getAdapter();
        // The categories are sorted by name up to Zoom at index 20, and Third Party sits after it
        // at index 21, outside the alphabetical order.
        assertEquals(22, categories.getCount());
        assertEquals("Alert", categories.getItem(0));
        assertEquals("Zoom", categories.getItem(20));
        assertEquals("Third Party", categories.getItem(21));
        // After the category click the same ListView shows that category's actions, so the adapter
        // is read again instead of reusing categories.
        click(list, positionOf(list.getAdapter(), "Media"));
        int midi = positionOf(list.getAdapter(), "MIDI Play");
        assertTrue(midi > 0);
        click(list, midi);
        // Picking an action closes the picker and hands the editor code 156, with 300 already in
        // argument 2 and a text argument at position 3.
        assertFalse(picker.isShowing());
        Action picked = edit.getAction();
        assertEquals(156, picked.getCode());
        assertEquals(300, picked.getIntArg(2).getValue());
        assertEquals(ElementHost.ARG_TEXT, picked.getArgType(3));
    }

    /** The app's search finds an action by a choice that one of its arguments offers. */
    @Test
    public void theSearchFindsAnActionByTheChoicesOfItsArguments() {
        List<ContextMatch> results = new ArrayList<>();
        // Contains matching on "enhance blue" must yield exactly one hit. search fills the given
        // list in place instead of returning one.
        ActionInfoUtil.search(app, new FilterContext(FilterContext.MatchType.Contains, "enhance blue"), false, results);
        assertEquals(1, results.size());
        assertEquals("Filter Image", results.get(0).name);
    }

    /** Actions that need a handler or an app the device lacks are unavailable and refused by the picker, until the handler is there. */
    @Test
    public void actionsNeedingAMissingHandlerOrAppAreRefusedUntilItIsInstalled() {
        // init with true recomputes availability from the current package manager. With nothing
        // installed, 566 and 456 are unavailable while 548 is available.
        ActionInfoUtil.init(app, true);
        assertFalse(ActionInfoUtil.isAvailable(566));
        assertFalse(ActionInfoUtil.isAvailable(456));
        assertTrue(ActionInfoUtil.isAvailable(548));

        ActionEdit edit = Robolectric.buildActivity(ActionEdit.class, new Intent(app, ActionEdit.class)).setup().get();
        ActionPickerDialog picker = (ActionPickerDialog) ShadowDialog.getLatestDialog();
        // Selecting an unavailable code leaves the dialog open, and -1 shows that nothing was
        // selected.
        picker.selectAction(566, false);
        assertTrue(picker.isShowing());
        assertEquals(-1, picker.getSelectedCode());

        // Registers an activity for the set-alarm intent and installs a package, then calls init
        // again so the catalogue sees both before 566 and 456 are checked.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ResolveInfo clock = new ResolveInfo();
        clock.activityInfo = new ActivityInfo();
        clock.activityInfo.packageName = "com.example.clock";
        clock.activityInfo.name = "com.example.clock.SetAlarm";
        pm.addResolveInfoForIntent(new Intent(AlarmClock.ACTION_SET_ALARM), clock);
        PackageInfo jd = new PackageInfo();
        jd.packageName = "com.latedroid.juicedefender";
        pm.installPackage(jd);
        ActionInfoUtil.init(app, true);
        assertTrue(ActionInfoUtil.isAvailable(566));
        assertTrue(ActionInfoUtil.isAvailable(456));
        picker.selectAction(566, false);
        // The same selection now succeeds; idling the looper lets the dialog dismiss and the
        // editor receive action 566.
        ShadowLooper.idleMainLooper();
        assertFalse(picker.isShowing());
        assertEquals(566, edit.getAction().getCode());
    }

    /** A text that the action's spec marks as optional may stay empty: the editor hands the action back. */
    @Test
    public void theEditorAcceptsAnEmptyOptionalText() {
        Action notify = new Action(523);
        notify.setArg(0, "Backup done");
        notify.setArg(1, "");
        notify.setArg(5, 3);
        Intent start = new Intent(app, ActionEdit.class).putExtra("aci", notify.toPackedObject(0).toBundle());
        ActionEdit edit = Robolectric.buildActivity(ActionEdit.class, start).setup().get();
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ShadowToast.getTextOfLatestToast(), Activity.RESULT_OK, shadowOf(edit).getResultCode());
        Action saved = new Action(new PackedObject(shadowOf(edit).getResultIntent().getBundleExtra("actisss")));
        assertEquals("Backup done", saved.getStringArg(0).getText());
        assertEquals("", saved.getStringArg(1).getText());
    }

    /** An app installed while the app runs: the system's announcement refreshes the catalogues, so its actions and events become available. */
    @Test
    public void anAnnouncedInstallMakesTheAppsActionsAndEventsAvailable() throws Exception {
        ActionInfoUtil.init(app, true);
        EventSpecs.refreshDisabledEvents(app, true);
        assertFalse(ActionInfoUtil.isAvailable(458));
        assertFalse(EventSpecs.isEventSupported(426));

        PackageInfo locker = new PackageInfo();
        locker.packageName = "com.teslacoilsw.widgetlocker";
        shadowOf(app.getPackageManager()).installPackage(locker);
        // Delivers the package-added broadcast by hand, then builds and starts whatever service it
        // launched; the test waits until both the action and the event report as available.
        new ReceiverStaticAlwaysOn().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.teslacoilsw.widgetlocker")));
        Intent run = shadowOf(app).getNextStartedService();
        Robolectric.buildService(Class.forName(run.getComponent().getClassName()).asSubclass(Service.class), run).create().startCommand(0, 1);
        assertTrue(MonitorHarness.await(() -> ActionInfoUtil.isAvailable(458) && EventSpecs.isEventSupported(426)));
        // the rebuilt state catalogue keeps the pickers' order by name (Display, Sensor), plugins last
        assertEquals(Arrays.asList(15, 70, 50), Arrays.asList(StateNames.categoryIdFromIndex(0),
                StateNames.categoryIdFromIndex(1), StateNames.categoryIdFromIndex(2)));
    }
}
