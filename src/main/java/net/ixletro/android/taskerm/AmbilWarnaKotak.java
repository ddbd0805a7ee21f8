/*
 * Draws a square colour field for the current hue. A white-to-black vertical gradient is
 * multiplied with a white-to-hue horizontal gradient, so saturation rises from left to right and
 * value falls from top to bottom. The side length is a base of 200 units, scaled by a dimension
 * resource that the constructor reads once. setHue stores the new hue and invalidates, and onDraw
 * then rebuilds only the hue gradient.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ambil Warna's square view to display the Saturation and Value (HSV) values
 * depending on the Hue component
 */
public class AmbilWarnaKotak extends View {
    Paint paint;
    Shader hueShader;
    Shader satShader;

    float hue;
    float baseSize = 200f;
    float[] hsv = new float[3];
    /**
     * Pixel size of one unit, taken from the dimension resource; size is baseSize times this, e.g.
     * 200 × 2.0 = 400 px.
     */
    float unitPx;
    float size;

    public AmbilWarnaKotak(Context context) {
        this(context, null);
    }

    public AmbilWarnaKotak(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AmbilWarnaKotak(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        unitPx = context.getResources().getDimension(R.dimen.ambilwarna_satudp);
        size = baseSize * unitPx;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The paint and the vertical gradient depend only on size, so they are built on the first
        // draw and reused after that.
        if (paint == null) {
            paint = new Paint();
            satShader = new LinearGradient(0, 0, 0, size, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        }

        hsv[2] = hsv[1] = 1f; // full saturation and value
        hsv[0] = hue;
        int hueColor = Color.HSVToColor(hsv);
        // Rebuilt on every draw because its end colour follows hue; with full saturation and value
        // the top-right corner shows the pure hue.
        hueShader = new LinearGradient(0, 0, size, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
        // MULTIPLY keeps the bottom row black whatever the hue, because the vertical gradient ends
        // in black.
        ComposeShader shader = new ComposeShader(satShader, hueShader, PorterDuff.Mode.MULTIPLY);
        paint.setShader(shader);

        canvas.drawRect(0, 0, size, size, paint);
    }

    void setHue(float hue) {
        this.hue = hue;
        invalidate();
    }
}
