/*
 * Adapts View.OnScrollChangeListener to the app's own ScrollListener and passes every scroll
 * change through unchanged, with the view and the new and old positions.
 */
package net.ixletro.android.taskerm;

import android.view.View;

/**
 * Reports a view's scroll changes (API 23 and later).
 */
public class ScrollUtils {

    public interface ScrollListener {
        void onScrollChanged(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    /**
     * Replaces any scroll-change listener already on the view, because a View holds only one;
     * View.setOnScrollChangeListener exists only from API 23.
     */
    public static void setScrollChangeListener(View view, final ScrollListener listener) {
        view.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                listener.onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY);
            }
        });
    }
}
