/*
 * Draws the rectangle shape into a new bitmap of the requested size and returns it; it returns
 * null when createBitmapSafe cannot make the bitmap.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;

/**
 * The shape of a rectangle element, and so of every element's background: a filled (optionally
 * shaded) rectangle inside a border of the stroke width and paint colour.
 */
public class SceneContext extends ShadedShape {

    public SceneContext(String startColour) {
        setStartColor(startColour);
    }

    @Override
    public Bitmap transform(Context context, int width, int height, Bundle extras, String hardKey) {
        Bitmap b = BitmapUtils.createBitmapSafe(width, height);

        if (b != null) {
            Canvas c = new Canvas(b);
            // the border is drawn as a filled rectangle, the inside over it
            if (strokeWidth > 0)
                c.drawRect(0, 0, width, height, createPaint(context, false, extras));
            // The inside is inset by the stroke width on every side. For example, 100×40 with
            // stroke 3 fills (3,3) to (97,37); with stroke 0 the shaded fill covers the whole
            // bitmap.
            c.drawRect(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth,
                    createShadedPaint(context, width, height, extras));
        }

        return b;
    }
}
