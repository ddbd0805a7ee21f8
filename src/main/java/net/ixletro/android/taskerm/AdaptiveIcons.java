/*
 * Turns an adaptive icon into a Bitmap, reaching the AdaptiveIconDrawable class and its
 * getForeground and getBackground methods by reflection through Mirror. With the background, both
 * layers are stacked in a LayerDrawable and drawn at its intrinsic size; without it, only the
 * foreground is converted by BitmapUtils.
 */
package net.ixletro.android.taskerm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import java.lang.reflect.Method;

public class AdaptiveIcons
{
    public static Bitmap flattenAdaptiveIcon(Drawable drawable, boolean withBackground)
    {
        Class cls = Mirror.loadClass("android.graphics.drawable.AdaptiveIconDrawable");
        // A null result tells the caller that the class or method couldn't be found, and nothing
        // is drawn.
        if (cls == null) {
            Logger.error("V26", "aidtb: no AID class");
            return null;
        }
        Method findMethodByName = Mirror.findMethodByName(cls, "getForeground");
        if (findMethodByName == null) {
            Logger.error("V26", "aidtb: no getForeground method");
            return null;
        }
        Drawable drawable2 = (Drawable) Mirror.invokeMethodReturning(findMethodByName, drawable, 3);
        if (withBackground) {
            Drawable[] drawableArr = new Drawable[2];
            Drawable[] drawableArr2 = drawableArr;
            drawableArr2[0] = (Drawable) Mirror.invokeMethodReturning(Mirror.findMethodByName(cls, "getBackground"), drawable, 3);
            drawableArr2[1] = drawable2;
            // Index 0 is drawn first, so the background sits under the foreground.
            LayerDrawable layerDrawable = new LayerDrawable(drawableArr);
            Bitmap createBitmap = Bitmap.createBitmap(layerDrawable.getIntrinsicWidth(), layerDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(createBitmap);
            // The bounds match the canvas, so both layers stretch over the whole bitmap.
            layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            layerDrawable.draw(canvas);
            return createBitmap;
        }
        return BitmapUtils.drawableToBitmap(drawable2);
    }
}
