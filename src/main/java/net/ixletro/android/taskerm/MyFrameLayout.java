/*
 * Reports this layout's width and height to a callback after each layout pass that gives it a
 * nonzero size.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame layout that tells a callback its size once layout has given it one, as
 * MyRelativeLayout does.
 */
public class MyFrameLayout extends FrameLayout {

    private MyRelativeLayout.OnLayoutCallback layoutCallback = null;

    public MyFrameLayout(Context context) { super(context); }

    public MyFrameLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setOnLayoutCallback(MyRelativeLayout.OnLayoutCallback callback) { layoutCallback = callback; }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Called after super so the children are placed first. Passes with zero width or height
        // are skipped, and every later pass with a size calls again.
        if (layoutCallback != null && right - left > 0 && bottom - top > 0)
            layoutCallback.onSizeKnown(right - left, bottom - top);
    }
}
