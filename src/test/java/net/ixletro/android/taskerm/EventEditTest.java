package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EventEditTest {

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
    private static void choose(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = listOf(d.getWindow().getDecorView());
        for (int p = 0; p < list.getAdapter().getCount(); p++)
            if (text.equals(String.valueOf(list.getAdapter().getItem(p)))) {
                list.performItemClick(null, p, list.getAdapter().getItemId(p));
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void newEventIsPickedByCategoryAndNameAndReturned() {
        StartupInit.initContextStatics(RuntimeEnvironment.getApplication(), "test");
        EventEdit edit = Robolectric.buildActivity(EventEdit.class,
                new Intent(RuntimeEnvironment.getApplication(), EventEdit.class)).setup().get();
        ShadowLooper.idleMainLooper();
        choose(EventSpecs.getCategoryLabel(edit.getResources(), 10));
        choose(EventSpecs.getEventName(302));
        // the time set event has no arguments: no rows
        assertEquals(View.GONE, edit.argLayout[0].getVisibility());
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        EventContext made = new EventContext(new PackedObject(shadowOf(edit).getResultIntent().getBundleExtra("scntxt")));
        assertEquals(302, made.getCode());
    }

    /** The outputs that the edit screen of a new event of this code lists. */
    private static java.util.List<String> outputsOf(int code) {
        Intent intent = new Intent().putExtra("scntxt", new EventContext(code).toPackedObject(0).toBundle());
        EventEdit edit = Robolectric.buildActivity(EventEdit.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return edit.helper.getArgumentStrings();
    }

    @Test
    public void eventsListTheirOutputVariables() {
        StartupInit.initContextStatics(RuntimeEnvironment.getApplication(), "test");
        assertTrue(outputsOf(2078).contains("%app_package")); // App Changed: output class, arg 0
        assertTrue(outputsOf(2087).contains("%fp_code")); // Fingerprint Gesture
        assertTrue(outputsOf(2085).contains("%lc_text")); // Logcat Entry
    }
}
