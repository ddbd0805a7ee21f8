/*
 * Robolectric test of filling an action's app argument. It registers a launcher activity with the
 * shadow package manager and opens ActionEdit on action 20. It then clicks the first value button
 * and runs the AppSelect activity that button requested. Finally it clicks the registered app in
 * AppSelect's grid and feeds AppSelect's result back to the editor. The app cache is marked stale
 * first so that AppSelect lists the newly added activity.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.GridView;

import com.fenvolia.taskerm.monitor.MonitorHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** An action's app argument: the app picked in AppSelect fills it in the action editor. */
@RunWith(RobolectricTestRunner.class)
public class AppArgTest {

    @Test
    public void appPickedInAppSelectFillsTheAppArgument() {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(notes);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(notes, launcher);
        AppSelect.markAppCacheStale();

        Action load = new Action(20);
        // The editor reads the packed action from the aci extra, as in the optional-text test of
        // ActionInfoUtilTest.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActionEdit.class)
                .putExtra("raf", ActionEdit.Mode.None.toString()).putExtra("actioncode", 0)
                .putExtra("aci", load.toPackedObject(0).toBundle());
        ActionEdit edit = Robolectric.buildActivity(ActionEdit.class, start).setup().get();
        edit.valueButton[0].performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(AppSelect.class.getName(), pick.intent.getComponent().getClassName());

        AppSelect select = Robolectric.buildActivity(AppSelect.class, pick.intent).setup().get();
        GridView grid = select.findViewById(R.id.target_grid);
        // AppSelect sets its grid adapter asynchronously, so the test polls until one is present.
        assertTrue("apps loaded", MonitorHarness.await(() -> grid.getAdapter() != null));
        int pos = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if ("org.example.notes".equals(((AppEntry) grid.getAdapter().getItem(i)).packageName)) pos = i;
        assertTrue("the installed app is offered", pos >= 0);
        // The position is also passed as the id; the click must finish AppSelect with RESULT_OK.
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        assertTrue(select.isFinishing());
        ShadowActivity result = shadowOf(select);
        assertEquals(Activity.RESULT_OK, result.getResultCode());

        // Hands AppSelect's result to the editor as if that activity had returned, after which
        // argument 0 names the notes package and its main class.
        shadowOf(edit).receiveResult(pick.intent, result.getResultCode(), result.getResultIntent());
        AppArg app = edit.getAction().getAppArg(0);
        assertNotNull(app);
        assertEquals("org.example.notes", app.getPackageName());
        assertEquals("org.example.notes.Main", app.getClassName());
    }
}
