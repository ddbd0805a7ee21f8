/*
 * Drives the app picker activity under Robolectric. Two apps are registered with the shadow
 * package manager: one under the launcher category and one under the leanback launcher category.
 * The picker is started from its own launch intent, and the grid's adapter is read back to check
 * that both labels appear exactly once. Clicking the TV entry must finish the activity with
 * RESULT_OK. The result bundle under "ssc" must unpack, through PackedObject, into an
 * AppSelectState that names that entry's package and class.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The app picker of the App context lists the launchable apps, TV-only ones too, and returns the one picked. */
@RunWith(RobolectricTestRunner.class)
public class AppSelectTest {

    /**
     * Registers one resolvable activity for an ACTION_MAIN intent carrying the given category, so
     * a query with that category returns it; its non-localized label is the text the test later
     * looks for in the grid.
     */
    static void addApp(String category, String pkg, String cls, String label) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = cls;
        ri.activityInfo.nonLocalizedLabel = label;
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(category), ri);
    }

    @Test
    public void listsLauncherAndTvAppsOnceEachAndReturnsThePickedOne() {
        addApp(Intent.CATEGORY_LAUNCHER, "com.example.mail", "com.example.mail.Inbox", "Mail");
        addApp(Intent.CATEGORY_LEANBACK_LAUNCHER, "com.example.tv", "com.example.tv.Home", "Telly");
        // Runs any AsyncTask work the picker starts inline on the calling thread, so loading
        // finishes during setup and the idle below instead of on a thread the test cannot wait
        // for.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());

        Intent start = AppSelect.createLaunchIntent(true, false, false, false, false, false, null, null);
        AppSelect picker = Robolectric.buildActivity(AppSelect.class, start).setup().get();
        ShadowLooper.idleMainLooper();
        GridView grid = picker.findViewById(R.id.target_grid);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            shown.add(((AppEntry) grid.getAdapter().getItem(i)).label);
        assertTrue(shown.toString(), shown.contains("Mail") && shown.contains("Telly"));
        // Comparing the list size with the size of its set catches an app that was added twice.
        assertEquals(shown.toString(), shown.size(), new java.util.HashSet<>(shown).size());

        int tv = shown.indexOf("Telly");
        // performItemClick needs a view, so the adapter builds one for the TV position; both the
        // position and the id passed are that index.
        grid.performItemClick(grid.getAdapter().getView(tv, null, grid), tv, tv);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        AppSelectState picked = new AppSelectState(new PackedObject(shadowOf(picker).getResultIntent().getBundleExtra("ssc")));
        assertEquals("com.example.tv", picked.getFirstPackageName());
        assertEquals("com.example.tv.Home", picked.getFirstClassName());
    }
}
