/*
 * Renders a circle or oval into a new bitmap of the requested size. When strokeWidth is positive,
 * an oval is drawn first with createPaint. The same oval is then drawn again with the shaded
 * paint. Returns null if the bitmap cannot be created.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;

public class CircleBitmapFilter extends ShadedShape {
    public final Bitmap transform(Context context, int width, int height, Bundle extras, String hardKey) {
        Bitmap b = BitmapUtils.createBitmapSafe(width, height);

        if (b != null) {
            Canvas c = new Canvas(b);

            if (strokeWidth > 0) {
                // The oval is inset by strokeWidth on every side. For example, width 100 with
                // strokeWidth 4 spans 4 to 96.
                RectF r = new RectF(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth);
                c.drawOval(r, createPaint(context, true, extras));
            }

            // Drawn after the stroke oval, so the shaded paint is painted over it on the same
            // bounds.
            RectF r = new RectF(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth);
            c.drawOval(r, createShadedPaint(context, width, height, extras));
        }

        return b;
    }

    public CircleBitmapFilter(String startColour) {
        setStartColor(startColour);
    }
}
