package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolia.taskerm.monitor.MonitorHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The pickers of the action editor: the action picker for a new action, and the app picker for an app argument. */
@RunWith(RobolectricTestRunner.class)
public class ActionEditPickersTest {

    private static ActionEdit newActionEdit() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActionEdit.class)
                .putExtra("raf", ActionEdit.Mode.None.toString()).putExtra("actioncode", -1);
        ActionEdit edit = Robolectric.buildActivity(ActionEdit.class, start).setup().get();
        ShadowLooper.idleMainLooper();
        return edit;
    }

    private static ListView listOf(ActionPickerDialog picker) {
        return find(picker.getWindow().getDecorView(), ListView.class);
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(android.view.View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T t = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    private static void click(ListView list, int pos) {
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
        ShadowLooper.idleMainLooper();
    }

    /** The picker that a new action's editor shows, opened at the Alert category (where Flash is). */
    private static ActionPickerDialog openAlertCategory() {
        ActionPickerDialog picker = (ActionPickerDialog) ShadowDialog.getLatestDialog();
        click(listOf(picker), ActionInfoUtil.categoryIndexOf(10));
        return picker;
    }

    @Test
    public void newActionIsPickedByCategoryThenName() {
        ActionEdit edit = newActionEdit();
        ListView list = listOf(openAlertCategory());
        ListAdapter actions = list.getAdapter();
        int flash = -1;
        for (int i = 0; i < actions.getCount(); i++)
            if (ActionInfoUtil.getName(548).equals(actions.getItem(i))) flash = i;
        assertTrue("Flash listed in its category", flash >= 0);
        click(list, flash);

        assertEquals(548, edit.getAction().getCode());
        assertEquals(android.view.View.VISIBLE, edit.argEdit[0].getVisibility());
    }

    @Test
    public void searchedActionIsTheOnePicked() {
        ActionEdit edit = newActionEdit();
        ActionPickerDialog picker = openAlertCategory();
        ListView list = listOf(picker);
        find(picker.getWindow().getDecorView(), TextView.class).performClick();
        find(picker.getWindow().getDecorView(), EditText.class).setText(ActionInfoUtil.getName(547));
        ShadowLooper.idleMainLooper();
        assertEquals(ActionInfoUtil.getName(547), list.getAdapter().getItem(0));
        click(list, 0);

        assertEquals(547, edit.getAction().getCode());
    }

    @Test
    public void appPickedInAppSelectFillsTheAppArgument() {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(notes);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(notes, launcher);
        AppSelect.markAppCacheStale();

        Action load = new Action(20);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActionEdit.class)
                .putExtra("raf", ActionEdit.Mode.None.toString()).putExtra("actioncode", 0)
                .putExtra("aci", load.toPackedObject(0).toBundle());
        ActionEdit edit = Robolectric.buildActivity(ActionEdit.class, start).setup().get();
        edit.valueButton[0].performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(AppSelect.class.getName(), pick.intent.getComponent().getClassName());

        AppSelect select = Robolectric.buildActivity(AppSelect.class, pick.intent).setup().get();
        GridView grid = select.findViewById(R.id.target_grid);
        assertTrue("apps loaded", MonitorHarness.await(() -> grid.getAdapter() != null));
        int pos = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if ("org.example.notes".equals(((AppEntry) grid.getAdapter().getItem(i)).packageName)) pos = i;
        assertTrue("the installed app is offered", pos >= 0);
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        assertTrue(select.isFinishing());
        ShadowActivity result = shadowOf(select);
        assertEquals(Activity.RESULT_OK, result.getResultCode());

        shadowOf(edit).receiveResult(pick.intent, result.getResultCode(), result.getResultIntent());
        AppArg app = edit.getAction().getAppArg(0);
        assertNotNull(app);
        assertEquals("org.example.notes", app.getPackageName());
        assertEquals("org.example.notes.Main", app.getClassName());
    }
}
