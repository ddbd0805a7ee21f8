/*
 * Holds a fill colour, an outline colour and an outline width set through the setters; build()
 * renders them into a new bitmap whose pixel size is the dp size times the screen density. The
 * filled circle is drawn first, the outline is stroked over the same circle, and an optional white
 * label is centred on top. A colour that Color.parseColor rejects is logged under the caller's
 * tag, not thrown.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws a round marker of a fill colour with an outline, at a size in dp; colours are hex
 * strings such as "#FF00FF00".
 */
public class MarkerBitmapBuilder {

    private String fillColour;
    private String outlineColour = null;
    private float outlineWidth = 0;

    public MarkerBitmapBuilder(String fillColour) {
        this.fillColour = fillColour;
    }

    public void setFillColour(String hex) { fillColour = hex; }

    public void setOutlineColour(String hex) { outlineColour = hex; }

    public void setOutlineWidth(float width) { outlineWidth = width; }

    /** The marker, widthDp by heightDp; label, when given, is drawn at its centre. */
    public Bitmap build(Context context, int widthDp, int heightDp, String label, String logTag) {
        float density = context.getResources().getDisplayMetrics().density;
        // dp become pixels: 24 dp at density 2.0 is 48 px. Each side is at least 1 px, so
        // createBitmap never gets a zero size.
        int w = Math.max(1, Math.round(widthDp * density)), h = Math.max(1, Math.round(heightDp * density));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The radius leaves outlineWidth of room: a 48 by 48 px bitmap with width 4 gives radius
        // 20. A stroke is centred on its path, so half of the outline lies inside that circle.
        float radius = Math.min(w, h) / 2f - outlineWidth;
        try {
            paint.setColor(Color.parseColor(fillColour));
        } catch (IllegalArgumentException e) {
            Logger.logWarning(logTag, "bad fill colour " + fillColour);
            // An unreadable fill colour falls back to grey, and drawing goes on.
            paint.setColor(Color.GRAY);
        }
        canvas.drawCircle(w / 2f, h / 2f, radius, paint);
        // An outline is drawn only when it has both a colour and a positive width.
        if (outlineColour != null && outlineWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(outlineWidth);
            try {
                // If the outline colour is rejected, the paint keeps the fill colour, so the
                // stroke is drawn in that colour.
                paint.setColor(Color.parseColor(outlineColour));
            } catch (IllegalArgumentException e) {
                Logger.logWarning(logTag, "bad outline colour " + outlineColour);
            }
            canvas.drawCircle(w / 2f, h / 2f, radius, paint);
        }
        if (label != null) {
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setTextAlign(Paint.Align.CENTER);
            // The text is half the bitmap's height. Offsetting the baseline by half of ascent plus
            // descent centres the glyphs vertically, not their baseline.
            text.setTextSize(h / 2f);
            text.setColor(Color.WHITE);
            canvas.drawText(label, w / 2f, h / 2f - (text.descent() + text.ascent()) / 2, text);
        }
        return bitmap;
    }
}
