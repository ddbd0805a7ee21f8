/*
 * Sets the elevation of an action bar, skipping a missing one, or of a view, which must not be
 * null.
 */
package net.ixletro.android.taskerm;

import android.app.ActionBar;
import android.view.View;

/**
 * Elevation of the action bar and of views that stand above the content, such as the top bar.
 */
public class ActionBarUtils {

    public static void setElevation(ActionBar actionBar, float elevation) {
        // getActionBar() returns null for a window without an action bar.
        if (actionBar != null)
            actionBar.setElevation(elevation);
    }

    public static void setElevation(View view, float elevation) {
        view.setElevation(elevation);
    }
}
