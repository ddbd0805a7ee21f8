/*
 * Scroll view whose touch handling is switched off by setEnabled(false).
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A scroll view that stops scrolling while it is disabled, as when a list item is being dragged
 * over it.
 */
public class MyScrollView extends ScrollView {

    public MyScrollView(Context context) { super(context); }

    public MyScrollView(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled it never takes a gesture from its children; when enabled the normal
        // scroll logic decides.
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while disabled leaves the touch unconsumed, so no scrolling happens.
        return isEnabled() && super.onTouchEvent(ev);
    }
}
