/*
 * Turns an icon address into a Bitmap, optionally scaled to fit a box. The address's authority
 * names an application package and its last path segment names a drawable in that package.
 * loadAppIcon asks the PackageManager for that package's Resources, looks the drawable up by name
 * and hands it to drawableToBitmap. drawableToBitmap either returns the drawable's own bitmap or
 * paints the drawable onto a new ARGB_8888 bitmap. Scaling is delegated to BitmapUtils.scaleToFit,
 * and BitmapUtils.toBitmap reaches drawing through the shared loader field.
 */
package com.fenvolia.taskerm.bitmap;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AppIcons {
    /**
     * Shared loader; it holds no fields, so one instance serves every caller.
     */
    public static final AppIconLoader loader = new AppIconLoader(null);

    public static final class AppIconLoader {
        private AppIconLoader() {
        }

        public AppIconLoader(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Bit 4 of mask replaces width with null and bit 8 replaces height with null; with either
         * one null the icon comes back unscaled.
         */
        public static Bitmap loadAppIcon$default(AppIconLoader appIconLoader, PackageManager packageManager, String url, Integer width, Integer height, int mask, Object ignored) throws PackageManager.NameNotFoundException {
            if ((mask & 4) != 0) {
                width = null;
            }
            if ((mask & 8) != 0) {
                height = null;
            }
            return appIconLoader.loadAppIcon(packageManager, url, width, height);
        }

        public final Bitmap loadAppIcon(PackageManager packageManager, String url, Integer width, Integer height) throws PackageManager.NameNotFoundException {
            Intrinsics.checkNotNullParameter(packageManager, "manager");
            Intrinsics.checkNotNullParameter(url, "url");
            Uri parse = Uri.parse(url);
            Intrinsics.checkNotNullExpressionValue((Object) parse, "uri");
            String authority = parse.getAuthority();
            String lastPathSegment = parse.getLastPathSegment();
            // getResourcesForApplication throws NameNotFoundException for an unknown package, and
            // that exception passes straight to the caller.
            Resources resourcesForApplication = packageManager.getResourcesForApplication(authority);
            if (resourcesForApplication == null) {
                return null;
            }
            // getIdentifier returns 0 when the package has no drawable of that name, and
            // getDrawable(0) then throws Resources.NotFoundException.
            Drawable drawable = resourcesForApplication.getDrawable(resourcesForApplication.getIdentifier(lastPathSegment, "drawable", authority));
            Intrinsics.checkNotNullExpressionValue((Object) drawable, "d");
            // Mask 6 clears both size arguments, so the drawable is drawn at its own intrinsic
            // size.
            Bitmap bitmap = drawableToBitmap$default(this, drawable, null, null, 6, null);
            // Scaling happens only when both width and height are given; a single dimension is
            // ignored.
            return (width == null || height == null) ? bitmap : BitmapUtils.scaleToFit(bitmap, width.intValue(), height.intValue());
        }

        public static Bitmap drawableToBitmap$default(AppIconLoader appIconLoader, Drawable drawable, Integer width, Integer height, int mask, Object ignored) {
            if ((mask & 2) != 0) {
                width = null;
            }
            if ((mask & 4) != 0) {
                height = null;
            }
            return appIconLoader.drawableToBitmap(drawable, width, height);
        }

        /**
         * A BitmapDrawable returns its backing bitmap as is, ignoring width and height. Any other
         * drawable is painted onto a new bitmap of the requested or intrinsic size.
         */
        public final Bitmap drawableToBitmap(Drawable drawable, Integer width, Integer height) {
            Intrinsics.checkNotNullParameter(drawable, "drawable");
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                Intrinsics.checkNotNullExpressionValue((Object) bitmap, "drawable.bitmap");
                return bitmap;
            }
            int intrinsicWidth = width != null ? width.intValue() : drawable.getIntrinsicWidth();
            // Drawables with no intrinsic size report -1, and Bitmap.createBitmap rejects
            // non-positive sizes, so such a drawable gets a 1-pixel dimension. For example, a
            // color drawable becomes a 1x1 bitmap.
            if (intrinsicWidth <= 0) {
                intrinsicWidth = 1;
            }
            int intrinsicHeight = height != null ? height.intValue() : drawable.getIntrinsicHeight();
            if (intrinsicHeight <= 0) {
                intrinsicHeight = 1;
            }
            Bitmap createBitmap = createBitmap(intrinsicWidth, intrinsicHeight);
            Canvas canvas = new Canvas(createBitmap);
            // The bounds must cover the whole canvas or the drawable paints nothing; the drawable
            // is stretched to fill it.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return createBitmap;
        }

        private final Bitmap createBitmap(int width, int height) {
            Bitmap createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Intrinsics.checkNotNullExpressionValue((Object) createBitmap, "Bitmap.createBitmap(widt… Bitmap.Config.ARGB_8888)");
            return createBitmap;
        }
    }
}
