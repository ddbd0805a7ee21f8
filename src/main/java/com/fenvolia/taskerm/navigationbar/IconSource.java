/*
 * Describes one kind of icon source behind the icon provider: a bitmap at a requested pixel size,
 * an optional file to serve directly, a thumbnail and a preferred size. IconSourceDefaults holds
 * fallbacks that implementations call explicitly: no bitmap, no file, a size of 150, and a
 * thumbnail derived from loadBitmap.
 */
package com.fenvolia.taskerm.navigationbar;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenvolia.taskerm.bitmap.BitmapUtils;
import com.fenvolia.taskerm.util.DimensionUtils;

import java.io.File;

interface IconSource {
    /**
     * size is in pixels; defaultThumbnail passes in its thumbnail size after converting it from
     * dp.
     */
    Bitmap loadBitmap(Context context, String iconValue, int size);

    File loadFile(Context context, String iconValue);

    Bitmap loadThumbnail(Context context, String iconValue);

    /**
     * Read as dp by defaultThumbnail, which caps it at 150.
     */
    int getSize();

    public static final class IconSourceDefaults {
        public static Bitmap defaultBitmap(IconSource iconSource, Context context, String iconValue, int size) {
            return null;
        }

        public static int defaultSize(IconSource iconSource) {
            return 150;
        }

        public static Bitmap defaultThumbnail(IconSource iconSource, Context context, String iconValue) {
            // The preferred size is capped at 150 dp and then converted to pixels, so a source of
            // size 24 asks loadBitmap for 24 dp worth of pixels.
            int dimens = DimensionUtils.dpToPixelsInt(context, Math.min(150, iconSource.getSize()));
            Bitmap bitmap = iconSource.loadBitmap(context, iconValue, dimens);
            if (bitmap != null) {
                // A bitmap larger than the target on either side is scaled down with scaleToFit; a
                // smaller one is returned as it is, without upscaling.
                if (bitmap.getHeight() > dimens || bitmap.getWidth() > dimens) {
                    return BitmapUtils.scaleToFit(bitmap, dimens, dimens);
                }
                return bitmap;
            }
            return null;
        }

        public static File defaultFile(IconSource iconSource, Context context, String iconValue) {
            return null;
        }
    }
}
