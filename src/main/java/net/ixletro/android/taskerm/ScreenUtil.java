/*
 * Converts dp to pixels with the system display metrics, so callers need no Context.
 */
package net.ixletro.android.taskerm;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Screen measures that need no context: they use the display's own metrics.
 */
public class ScreenUtil {

    /** dp in pixels at the display's density, truncated. */
    public static int dpToPx(int dp) {
        // The cast truncates and does not round: at density 2.625, 3 dp is 7.875 and returns 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }
}
