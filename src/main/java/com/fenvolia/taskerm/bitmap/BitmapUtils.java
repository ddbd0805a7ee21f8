/*
 * Bitmap helpers: rotation taken from EXIF orientation, aspect-preserving scaling, encoding to
 * bytes, and saving a bitmap as a cached icon whose name becomes an icon URI. saveToIconFile
 * chains them in order. It scales with scaleToFit when a box is given, then encodes with toBytes
 * as PNG at quality 100. It then stores the bytes with TaskerExtensions.getCachedImageFile and
 * builds the returned string with IconProvider.URIS.cacheUri from the stored file's name.
 */
package com.fenvolia.taskerm.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

import com.fenvolia.taskerm.navigationbar.IconProvider;
import com.fenvolia.taskerm.util.TaskerExtensions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class BitmapUtils {
    /**
     * Reads the Orientation tag, which defaults to 1 when missing. Values 3, 6 and 8 map to 180,
     * 90 and 270 degrees; every other value maps to 0.
     */
    public static final float exifRotation(ExifInterface exifInterface) {
        Intrinsics.checkNotNullParameter(exifInterface, "receiver$0");
        int attributeInt = exifInterface.getAttributeInt("Orientation", 1);
        if (attributeInt == 3) {
            return 180.0f;
        }
        if (attributeInt == 6) {
            return 90.0f;
        }
        if (attributeInt != 8) {
            return 0.0f;
        }
        return 270.0f;
    }

    /**
     * Reads EXIF from the file at path on each call, and the ExifInterface constructor throws
     * IOException if it can't read it. With no rotation the same bitmap instance is returned.
     * Otherwise a new bitmap is created, and for 90 or 270 degrees its width and height are
     * swapped relative to the source.
     */
    public static final Bitmap rotateByExif(Bitmap bitmap, String path) throws IOException {
        Intrinsics.checkNotNullParameter(bitmap, "receiver$0");
        Intrinsics.checkNotNullParameter(path, "path");
        float exifRotation = exifRotation(new ExifInterface(path));
        if (exifRotation == 0.0f) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(exifRotation);
        // Filtering is off; right-angle rotations move whole pixels, so no smoothing is needed.
        Bitmap createBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        Intrinsics.checkNotNullExpressionValue(createBitmap, "Bitmap.createBitmap(this…otate(rotation) }, false)");
        return createBitmap;
    }

    public static final Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
        Intrinsics.checkNotNullParameter(bitmap, "receiver$0");
        // A bitmap that already matches the box comes back as the same instance, and so does one
        // given a non-positive box.
        if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
            return bitmap;
        }
        if (height <= 0 || width <= 0) {
            return bitmap;
        }
        float aspectRatio = ((float) bitmap.getWidth()) / ((float) bitmap.getHeight());
        // A box wider in ratio than the bitmap keeps its height and derives width; other boxes keep
        // width and derive height, e.g. a 200x100 source into 400x300 gives 400x200.
        if (((float) width) / ((float) height) > aspectRatio) {
            // Both derived sizes are truncated toward zero. For example, a 300x200 source (ratio
            // 1.5) into 100x100 takes the else branch and gets height (int)(100/1.5) = 66.
            width = (int) (aspectRatio * ((float) height));
        } else {
            height = (int) (((float) width) / aspectRatio);
        }
        // Filtering is on, so the downscaled or upscaled image is smoothed.
        Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        Intrinsics.checkNotNullExpressionValue(createScaledBitmap, "Bitmap.createScaledBitma…Width, finalHeight, true)");
        return createScaledBitmap;
    }

    public static final byte[] toBytes(Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(bitmap, "receiver$0");
        // Mask 3 selects both defaults, PNG and quality 100; PNG is lossless, so the quality value
        // doesn't change its output.
        return compressToBytes$default(bitmap, null, 0, 3, null);
    }

    /**
     * Bit 1 of mask replaces compressFormat with PNG and bit 2 replaces quality with 100.
     */
    public static byte[] compressToBytes$default(Bitmap bitmap, Bitmap.CompressFormat compressFormat, int quality, int mask, Object ignored) {
        if ((mask & 1) != 0) {
            compressFormat = Bitmap.CompressFormat.PNG;
        }
        if ((mask & 2) != 0) {
            quality = 100;
        }
        return compressToBytes(bitmap, compressFormat, quality);
    }

    public static final byte[] compressToBytes(Bitmap bitmap, Bitmap.CompressFormat compressFormat, int quality) {
        Intrinsics.checkNotNullParameter(bitmap, "receiver$0");
        Intrinsics.checkNotNullParameter(compressFormat, "compressFormat");
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The whole encoded image is built in memory, and the returned array is the complete file
        // content.
        bitmap.compress(compressFormat, quality, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Bits 2, 4, 8 and 16 of mask replace fileName, fileType, width and height with null, in that
     * order.
     */
    public static String saveToIconFile$default(Bitmap bitmap, Context context, String fileName, String fileType, Integer width, Integer height, int mask, Object ignored) {
        if ((mask & 2) != 0) {
            fileName = null;
        }
        if ((mask & 4) != 0) {
            fileType = null;
        }
        if ((mask & 8) != 0) {
            width = null;
        }
        if ((mask & 16) != 0) {
            height = null;
        }
        return saveToIconFile(bitmap, context, fileName, fileType, width, height);
    }

    public static final String saveToIconFile(Bitmap bitmap, Context context, String fileName, String fileType, Integer width, Integer height) {
        Intrinsics.checkNotNullParameter(bitmap, "receiver$0");
        Intrinsics.checkNotNullParameter(context, "context");
        // Scaling needs both dimensions; with only one given the bitmap is saved at its own size.
        if (!(width == null || height == null)) {
            bitmap = scaleToFit(bitmap, width.intValue(), height.intValue());
        }
        byte[] bytes = toBytes(bitmap);
        Intrinsics.checkNotNullExpressionValue(bytes, "bitmap.byteArray");
        // fileName and fileType are passed on unchanged, even when null.
        File cachedImageFile = TaskerExtensions.getCachedImageFile(bytes, context, fileName, fileType);
        IconProvider.IconUris iconUris = IconProvider.URIS;
        String name = cachedImageFile.getName();
        Intrinsics.checkNotNullExpressionValue(name, "bitmapFile.name");
        // Only the file's bare name and fileType go into the URI, not its directory path.
        return iconUris.cacheUri(name, fileType);
    }

    public static final Bitmap toBitmap(Drawable drawable) {
        Intrinsics.checkNotNullParameter(drawable, "receiver$0");
        // Mask 6 leaves both sizes null, so the drawable's intrinsic size is used, or its own
        // bitmap if it is a BitmapDrawable.
        return AppIcons.AppIconLoader.drawableToBitmap$default(AppIcons.loader, drawable, null, null, 6, null);
    }
}
