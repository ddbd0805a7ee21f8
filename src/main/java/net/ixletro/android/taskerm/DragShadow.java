package net.ixletro.android.taskerm;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

public class DragShadow extends View.DragShadowBuilder {
    public DragShadow(View v) {
        super(v);
    }

    @Override
    public void onProvideShadowMetrics(Point size, Point touchPoint) {
        // The fallback is a 200x50 theme-scaled box with a fixed touch point.
        View v = this.getView();
        if (v == null) {
            // this should not happen but at least we can draw something
            size.x = ThemeUtils.getThemeAccentValue(200);
            size.y = ThemeUtils.getThemeAccentValue(50);
            touchPoint.x = 100;
            touchPoint.y = 25;
            return;
        }

        // If the View is valid, set the shadow size to its bounds
        size.x = v.getWidth();
        size.y = v.getHeight();

        // The touch point sits a fixed distance in from the left, smaller on narrow layouts, and
        // is centred vertically.
        touchPoint.x = ActionDragHelper.isPreferredLeft(v.getContext()) ?
                ThemeUtils.getThemeAccentValue(60) :
                ThemeUtils.getThemeAccentValue(120);
        touchPoint.y = size.y/2;
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        View v = this.getView();
        if (v == null) {
            canvas.drawColor(0x33555555);
        } else {
            super.onDrawShadow(canvas);
        }
    }}
