/*
 * Checks the manifest route and the handler's effect in one go. The system's web-search intent
 * must resolve to WebSearchHandler, and the activity started from that resolved name must already
 * be finishing once it is created, with a media-button play key as its last broadcast.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A web search that the system starts (a headset's search button) reaches the handler, which presses play. */
@RunWith(RobolectricTestRunner.class)
public class WebSearchHandlerTest {

    @Test
    public void theSystemsWebSearchReachesTheHandlerWhichPressesPlay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent search = new Intent("android.speech.action.WEB_SEARCH");
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, which
        // matches how the system starts the search itself.
        ResolveInfo found = app.getPackageManager().resolveActivity(search, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(WebSearchHandler.class.getName(), found.activityInfo.name);

        // The activity is built from the resolved name rather than a class literal, so the test
        // follows whatever the manifest routes to.
        Activity handler = Robolectric.buildActivity(Class.forName(found.activityInfo.name).asSubclass(Activity.class),
                search.setClassName(found.activityInfo.packageName, found.activityInfo.name)).create().get();
        assertTrue(handler.isFinishing());
        // Only the last broadcast is checked, so it must be the key-up play event that ends the
        // handler's output.
        Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_BUTTON, last.getAction());
        KeyEvent key = last.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY, key.getKeyCode());
        assertEquals(KeyEvent.ACTION_UP, key.getAction());
    }
}
