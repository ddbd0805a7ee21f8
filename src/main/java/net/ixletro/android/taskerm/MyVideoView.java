/*
 * Video view that can switch between the video's own measuring and filling the space its parent
 * offers.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.widget.VideoView;

/**
 * A video view that, when it wants a fixed size, fills the size its parent gives it instead of
 * keeping the video's aspect ratio.
 */
public class MyVideoView extends VideoView {

    private boolean wantFixedSize = false;

    public MyVideoView(Context context) { super(context); }

    public void setWantFixedSize(boolean fixed) {
        wantFixedSize = fixed;
        // Measuring depends on the flag, so a new layout is asked for.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (wantFixedSize)
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
