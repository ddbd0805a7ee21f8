/*
 * Covers two settings side effects. LockHelper's dialog reports to a handler with what 0 when it
 * unlocks and 1 when it refuses. Task.rename must update the app-shortcut pref that names the
 * task. unlockWith builds a fresh helper on each call, so anything carried between calls is kept
 * outside the helper.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** What the app's settings change: the lock code guards the locked screens, task names follow a rename. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Types code into the lock dialog and returns what the handler heard: 0 unlocked, 1 refused. */
    private List<Integer> unlockWith(String code) {
        // Collects the message codes; the handler runs on the main looper, so idling that looper
        // delivers them.
        List<Integer> heard = new ArrayList<>();
        LockHelper.create(activity, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) { heard.add(msg.what); }
        }).show(activity);
        ShadowLooper.idleMainLooper();
        // A null code skips the dialog, for calls where the helper is expected to answer without
        // asking.
        if (code != null) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The edit field is found by walking the dialog's decor view rather than by an id.
            findEdit(dialog.getWindow().getDecorView()).setText(code);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        return heard;
    }

    private static EditText findEdit(View v) {
        // Depth-first search that returns the first EditText it meets, or null if the tree has
        // none.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    @Test
    public void lockCodeMustBeTypedToUnlock() {
        // With no lockCode stored, the helper answers 0 at once.
        assertEquals(List.of(0), unlockWith(null));

        // commit writes synchronously, so the next call already sees the code.
        AppUtil.getPrefs(activity).edit().putString("lockCode", "1234").commit();
        assertEquals(List.of(1), unlockWith("999"));
        assertEquals(List.of(0), unlockWith("1234"));
        // unlocked for a while: no second question
        assertEquals(List.of(0), unlockWith(null));
    }

    @Test
    public void renamedTaskStaysTheAppShortcutsTask() {
        TaskerDataStore data = TaskerDataStore.getPassiveData(activity);
        Task t = new Task(-1);
        t.setName("Torch");
        data.addTask(t);
        AppUtil.getPrefs(activity).edit().putString("appShortcutTask0", "Torch").putString("other", "Torch").commit();

        // The rename must change appShortcutTask0, which held the old name, and leave the
        // unrelated "other" key alone even though it has the same value.
        t.rename(activity, data, null, "Lamp");
        assertEquals("Lamp", Settings.getShortcutTaskName(activity, 0));
        assertEquals("Torch", AppUtil.getPrefs(activity).getString("other", null));
        // Deleted so the task doesn't remain in the passive data for later tests.
        data.deleteTask(t.getId());
    }
}
