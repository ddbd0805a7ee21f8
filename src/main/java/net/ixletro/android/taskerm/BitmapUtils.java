/*
 * Loads, converts, edits and saves Android bitmaps. loadFromUri picks a reader from the URI
 * scheme: a content stream, a file path, an app resource or the ExecuteService image buffer. The
 * stream, path and resource readers share a two-pass pattern: a bounds-only decode measures the
 * image, computeSampledOptions picks an inSampleSize, and then the real decode runs. Drawables
 * such as vector icons are rendered through drawableToBitmap. Saving goes through formatForFile,
 * compressToBytes and writeBitmapToFile, and the remaining methods build new bitmaps by per-pixel
 * or canvas edits. A width or height of -1 throughout means no size limit, and many failures are
 * logged and reported as null or false rather than thrown.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Kept lowercase because isJpegExtension lowercases its argument before the lookup.
     */
    private static final String[] JPEG_EXTENSIONS = { "jpg", "jpeg" };

    /**
     * Returns false for a null URI or one with no scheme; a file URI also needs a non-empty path
     * naming an existing file. Any other non-empty scheme, such as content, counts as resolvable
     * without being opened.
     */
    public static boolean isUriResolvable(Uri uri) {
        boolean valid = false;

        if (uri != null) {
            valid = true;

            String scheme = uri.getScheme();
            if (TextUtils.isEmpty(scheme)) {
                Logger.warn("MyBitmap", "uriResolvable: empty scheme in " + uri.toString());
                valid = false;
            }
            else {
                String path = null;
                if (scheme.equals("file")) {
                    path = uri.getPath();
                    if (TextUtils.isEmpty(path)) {
                        Logger.warn("MyBitmap", "uriResolvable: empty path for file uri " + uri.toString());
                        valid = false;
                    }
                }

                // path is null unless the scheme is file, so only file URIs reach the existence
                // check.
                if (valid && (path != null)) {
                    valid = (new File(path)).exists();
                }
            }
        }

        return valid;
    }

    /**
     * Width and height of -1 load at full size; otherwise they bound the image through a sample
     * size. fillColour is only used for android.resource URIs, and only where
     * readAppResourceBitmap draws a vector. Returns null when the scheme is unhandled or a reader
     * fails, with the failure logged rather than thrown.
     */
    public static Bitmap loadFromUri(Context context, Uri uri, int width, int height, int fillColour, String logPrefix) {
        Bitmap bitmap = null;

        String imgPath = null;

        if (uri == null)
            Logger.error("MyBitmap", "fromURI: " + logPrefix + ": null uri");
        else {
            String scheme = uri.getScheme();
            if (TextUtils.isEmpty(scheme))
                Logger.warn("MyBitmap", "fromURI: " + logPrefix + ": empty scheme in " + uri.toString());
            else {
                // getHost gives the authority, used both to spot contacts photos and, for
                // android.resource, as the package name.
                String authority = uri.getHost();

                if (scheme.equals("content")) {

                    // Contacts photos are opened through an asset file descriptor and decoded at
                    // full size, ignoring width and height.
                    if ((authority != null) && (authority.startsWith("com.android.contacts"))) {
                        try {
                            FileInputStream is = context.getContentResolver().openAssetFileDescriptor(uri, "r").createInputStream();
                            if (is == null) {
                                Logger.warn("MyBitmap", "fromUri: no inputstream for " + uri);
                            }
                            else {
                                bitmap = BitmapFactory.decodeStream(is);
                                is.close();
                            }
                        } catch (IOException e) {
                            Logger.info("MyBitmap", "fromUri" + logPrefix, e);
                            bitmap = null;
                        }
                    } else {
                        // From API 19 content URIs are read as streams; older versions resolve the
                        // URI to a file path that is decoded by readSdBitmap further down.
                        if (AppUtil.getSdkVersion() >= 19) {
                            try {
                                InputStream is = context.getContentResolver().openInputStream(uri);
                                if (is == null) {
                                    Logger.warn("MyBitmap", "fromURI: " + uri + ": couldn't get input stream");
                                } else {
                                    // With a size given, this consumes the stream to read the
                                    // bounds, so the stream is reopened before the real decode;
                                    // without one, the untouched stream is decoded directly. A
                                    // null result means the measured size was unusable and the
                                    // bitmap stays null.
                                    BitmapFactory.Options options = decodeBoundsOptions(is, width, height);
                                    if (options != null) {
                                        if ((width != -1) && (height != -1)) {
                                            // read again
                                            is.close();
                                            is = context.getContentResolver().openInputStream(uri);
                                            if (is == null)
                                                Logger.warn("MyBitmap", "fromURI: " + uri + ": stream decode failed 2nd pass");
                                        }
                                        bitmap = readStreamBitmap(is, options);
                                    }
                                    if (is != null)
                                        is.close();

                                }
                            } catch (SecurityException se) {
                                Logger.error("MyBitmap", "fromURI: permission denied for image " + uri);
                            } catch (IOException e) {
                                Logger.log("MyBitmap", "fromURI", e);
                            } catch (Exception e) {
                                Logger.log("MyBitmap", "fromURI", e);
                            }
                        }
                        else {
                            imgPath = ImageSelect.getPathForUri(context.getContentResolver(), uri);
                            if (TextUtils.isEmpty(imgPath)) {
                                Logger.warn("MyBitmap", "fromURI: " + logPrefix + ": empty path for content uri " + uri.toString());
                                imgPath = null;
                            }
                        }
                    }
                } else if (scheme.equals("ibuffer")) {
                    // Takes the image held by ExecuteService, leaving the bitmap null when none is
                    // buffered.
                    if (ExecuteService.hasImageBuffer())
                        bitmap = ExecuteService.getImageBuffer(true);
                } else if (scheme.equals("android.resource")) {
                    // For an android.resource URI the last path segment is the drawable name and
                    // the authority is the package. In the kid app, a URI naming this app's own
                    // package looks the name up under PackageUtil's resource package, while the
                    // Resources are still loaded for the authority package.
                    String pathSegment = uri.getLastPathSegment();
                    String appPackage = authority;
                    if (Kid.isKidApp() && appPackage.equals(context.getPackageName()))
                        appPackage = PackageUtil.getResourcePackageName();
                    bitmap = readAppResourceBitmap(context, authority, appPackage, pathSegment, width, height, fillColour, logPrefix);
                }
                else if (scheme.equals("asset")) {
                    imgPath = uri.getPath();
                }
                else if (scheme.equals("file")) {
                    imgPath = uri.getPath();
                    if (TextUtils.isEmpty(imgPath)) {
                        imgPath = null;
                        Logger.warn("MyBitmap", "fromURI: " + logPrefix + ": empty path for file uri " + uri.toString());
                    }
                }
                else {
                    Logger.warn("MyBitmap", "fromURI: " + logPrefix + ": unhandled scheme: " + scheme);
                }

                // The file, asset and pre-API-19 content branches all end here; the other branches
                // leave imgPath null.
                if (imgPath != null) {
                    bitmap = readSdBitmap(imgPath, width, height);
                }
            }
        }
        if (bitmap == null)
            Logger.log("MyBitmap", "fromURI: " + uri + ": null bitmap");

        return bitmap;
    }

    /**
     * Returns null instead of throwing for non-positive dimensions or when allocation runs out of
     * memory.
     */
    public static Bitmap createBitmapSafe(int width, int height) {
        Bitmap out = null;
        if ((width > 0) && (height > 0)) {
            try {
                out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                Logger.log("MyBitmap", "createBitmapSafe", e);
            }
        }
        else
            Logger.error("MyBitmap", "createBitmapSafe: dim " + width + "x" + height);
        return out;
    }

    /**
     * A BitmapDrawable gives back its existing bitmap; other drawables are rendered at their
     * intrinsic size with no tint.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        try {
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }

            // Handle other drawable types
            return BitmapUtils.drawableToBitmap(drawable, -1, -1, 0);

        } catch (OutOfMemoryError e) {
            Logger.log("MyBitmap", "drawableToBitmap", e);
            return null;
        }
    }

    /**
     * A width or height of -1 means the drawable's intrinsic size. A non-zero fillColour tints
     * through SRC_IN, which keeps the drawable's alpha shape and fills it with that colour, so
     * colour 0 cannot serve as a tint. Bounds and colour filter are set on the drawable itself and
     * remain after the call. Returns null on out of memory.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height, int fillColour) {
        Bitmap bitmap = null;
        try {

            if (width == -1)
                width = drawable.getIntrinsicWidth();
            if (height == -1)
                height = drawable.getIntrinsicHeight();

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);

            // The bounds are set for vector drawables under the light theme, and for any drawable
            // whose bounds are empty. Other drawables draw with whatever bounds they already have.
            if (ThemeUtils.isLightThemeActive()) {
                if (ThemeColours.isVectorDrawable(drawable)) {
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                }
            }
            if (drawable.getBounds().isEmpty())
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

            if (fillColour != 0)
                drawable.setColorFilter(fillColour, PorterDuff.Mode.SRC_IN);

            drawable.draw(canvas);
        }
        catch (OutOfMemoryError e) {
            Logger.log("MyBitmap", "drawableToBitmap(int,int)", e);
        }

        return bitmap;
    }

    /**
     * Builds the options for the real decode from a bounds-only result. When either side exceeds
     * the request, the longer side is divided by its requested size. A 4000x3000 image with a
     * 1000x1000 request gives 4000 / 1000 = 4 and decodes at about 1000x750. The division is
     * integer, so 2500 / 1000 gives 2. An image within the request gets its own options back with
     * only inJustDecodeBounds cleared, so it decodes at full size. With match, inDensity is set
     * equal to inTargetDensity so the decoder does no density scaling.
     */
    private static BitmapFactory.Options computeSampledOptions(int reqWidth, int reqHeight, boolean match, BitmapFactory.Options options) {
        BitmapFactory.Options out = options;
        if ((options.outWidth > reqWidth) || (options.outHeight > reqHeight)) {
            float sampleFactor;
            if (options.outWidth > options.outHeight)
                sampleFactor = options.outWidth / reqWidth;
            else
                sampleFactor = options.outHeight / reqHeight;
            out = new BitmapFactory.Options();
            out.inSampleSize = (int)sampleFactor;

            if (match) {
                out.inTargetDensity = options.inTargetDensity;
                out.inDensity = options.inTargetDensity;
            }
        }
        out.inJustDecodeBounds = false;
        return out;
    }

    /**
     * Reads only the stream's header to measure the image, then asks computeSampledOptions for
     * decode options. With width or height at -1 nothing is read and default options come back.
     * Returns null when the measured size is not positive; an exception while measuring is logged,
     * not thrown.
     */
    private static BitmapFactory.Options decodeBoundsOptions(InputStream is, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if ((width != -1) && (height != -1)) {
            try {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, options);
                if ((options.outWidth >= 1) && (options.outHeight >= 1))
                    options = computeSampledOptions(width, height, false, options);
                else {
                    Logger.warn("MyBitmap", "gisbo: bad dims: " + options.outWidth + "x" + options.outHeight);
                    options = null;
                }
            } catch (Exception e) {
                Logger.error("MyBitmap", "gisbo: " + e.toString());
            }
        }
        return options;
    }

    /**
     * Decodes the rest of the stream; out-of-memory and other failures are logged and give null.
     * The caller opens and closes the stream.
     */
    private static Bitmap readStreamBitmap(InputStream is, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(is, null, options);
        }
        catch (OutOfMemoryError e) {
            Logger.error("MyBitmap", "readISBitmap: out of memory");
        }
        catch (Exception e) {
            Logger.error("MyBitmap", "readISBitmap:" + e.toString());
        }
        return bitmap;
    }

    /**
     * With width and height both set, a bounds-only pass measures the file, a sampled decode
     * follows, and the result is rotated to match its EXIF orientation. With either at -1 the file
     * is decoded once at full size and not rotated. Returns null if the file cannot be measured or
     * decoded.
     */
    public static Bitmap readSdBitmap(String imagePath, int width, int height) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if ((width != -1) && (height != -1)) {
                options.inJustDecodeBounds = true;
            }

            bitmap = BitmapFactory.decodeFile(imagePath, options);
            // A bounds-only pass leaves bitmap null, so a file with no usable size returns null.
            if (options.inJustDecodeBounds) {
                if ((options.outWidth > 0) && (options.outHeight > 0)) {
                    bitmap = BitmapFactory.decodeFile(imagePath, computeSampledOptions(width, height, false, options));
                    bitmap = com.fenvolia.taskerm.bitmap.BitmapUtils.rotateByExif(bitmap, imagePath);
                }
            }
        } catch (OutOfMemoryError e) {
            Logger.error("MyBitmap", "readSDBitmap: " + imagePath + ": out of memory");
        } catch (Exception ex) {
            Logger.error("MyBitmap", "readSDBitmap: " + imagePath + ": " + ex.toString());
        }

        return bitmap;
    }

    /**
     * Swaps in the themed variant of the icon id before drawing it as a drawable, so bitmap
     * resources also go through drawableToBitmap.
     */
    public static Bitmap loadResourceIdBitmap(Context context, int resId, int width, int height, int fillColour, String logPrefix) {
        Bitmap bitmap = null;

        int resIdToUse = ThemeUtils.getThemedIconId(context, resId);

        bitmap = readVectorDrawableBitmap(context.getResources(), resIdToUse, width, height, fillColour, logPrefix);

        return bitmap;
    }

    /**
     * Loads the resource as a Drawable and renders it with drawableToBitmap, so width, height and
     * fillColour follow that method's rules. Any failure is logged and gives null.
     */
    public static Bitmap readVectorDrawableBitmap(Resources res, int resId, int width, int height, int fillColour, String logPrefix) {
        Bitmap bitmap = null;

        try {
            Drawable drawable = Mirror.ResourcesApi.getDrawable(res, resId, null);
            if (drawable != null) {
                bitmap = BitmapUtils.drawableToBitmap(drawable, width, height, fillColour);
            }
            else
                Logger.warn("MyBitmap", "readVDR: failed to read " + resId);
        } catch (Exception e) {
            Logger.log("MyBitmap", "readVDR: " + logPrefix, e);
        }

        return bitmap;
    }

    /**
     * appPackage selects whose Resources are loaded, and appPackageOfResource is the package the
     * drawable name is looked up under. Under the light theme, names that ThemeColours recognises
     * as widget icons are drawn as vectors so fillColour applies. Everything else is decoded as a
     * bitmap without density matching, and fillColour is ignored there. A missing package or any
     * other failure is logged and gives null.
     */
    public static Bitmap readAppResourceBitmap(Context context, String appPackage, String appPackageOfResource, String resourceName, int width, int height, int fillColour, String logPrefix) {
        Bitmap bitmap = null;

        try {
            PackageManager m = context.getPackageManager();
            Resources res = m.getResourcesForApplication(appPackage);
            // getIdentifier returns 0 for a name it cannot find.
            int resId = res.getIdentifier(resourceName, "drawable", appPackageOfResource);

            if (ThemeUtils.isLightThemeActive() && ThemeColours.isWidgetName(resourceName)) {
                // We know that this is a vector
                bitmap = BitmapUtils.readVectorDrawableBitmap(res, resId, width, height, fillColour, logPrefix);
            }
            else {
                bitmap = readResourceBitmap(res, resId, false, width, height);
            }

        } catch (PackageManager.NameNotFoundException e) {
            Logger.info("MyBitmap", "readResourceBitmap for non-existing app: " + logPrefix + ": " + appPackage + "/" + resourceName, e);
        } catch (Exception e) {
            Logger.log("MyBitmap", "readResourceBitmap: " + logPrefix + ": " + appPackage + "/" + resourceName, e);
        }
        return bitmap;
    }

    /**
     * Decodes with the same optional bounds-then-sample passes as readSdBitmap, and match keeps
     * the decode at the target density. If that gives null where adaptive icons are supported, the
     * resource is loaded as a Drawable and flattened by Compat only when it is an
     * AdaptiveIconDrawable. Exceptions are not caught here; readAppResourceBitmap catches them.
     */
    public static Bitmap readResourceBitmap(Resources res, int resId, boolean match, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        if ((width != -1) && (height != -1)) {
            options.inJustDecodeBounds = true;
        }

        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
        if (options.inJustDecodeBounds) {
            if ((options.outWidth > 0) && (options.outHeight > 0)) {
                bitmap = BitmapFactory.decodeResource(res, resId, computeSampledOptions(width, height, match, options));
            }
        }

        if ((bitmap == null) && Compat.supportsAdaptiveIcons()) {
            Drawable drawable = Mirror.ResourcesApi.getDrawable(res, resId, null);
            if (drawable != null) {
                if ("android.graphics.drawable.AdaptiveIconDrawable".equals(drawable.getClass().getCanonicalName())) {
                    bitmap = Compat.flattenAdaptiveIcon(drawable, false);
                }
            }
        }

        return bitmap;
    }

    /**
     * The parent directory must already exist; it is not created. Returns true only when
     * compression produced bytes and AppUtil wrote them. quality goes to Bitmap.compress
     * unchanged, and PNG ignores it.
     */
    public static boolean writeBitmapToFile(Bitmap bitmap, File file, ImageFormat format, int quality) {
        boolean ok = false;

        if (file.getParentFile().exists()) {
            byte[] bitmapData = compressToBytes(bitmap, format, quality);
            if (bitmapData == null)
                Logger.warn("MyBitmap", "null data from app bitmap");
            else if (AppUtil.writeBytesToFile(bitmapData, file))
                ok = true;
        }
        else {
            Logger.warn("MyBitmap", "dir not exist: " + file.getParentFile());
        }

        return ok;
    }

    /**
     * Matches jpg or jpeg in any letter case, so JPG and Jpeg both count.
     */
    public static boolean isJpegExtension(String ext) {
        return AppUtil.findStringIndex(ext.toLowerCase(), JPEG_EXTENSIONS) != -1;
    }

    public static boolean isWebpExtension(String ext) {
        return ext.toLowerCase().equals("webp");
    }

    /**
     * Maps by constant name, so each ImageFormat name must match a Bitmap.CompressFormat constant.
     * valueOf throws IllegalArgumentException when the platform lacks that constant.
     */
    public static Bitmap.CompressFormat toCompressFormat(ImageFormat format) {
        return Bitmap.CompressFormat.valueOf(format.toString());
    }

    /**
     * Counts the CompressFormat constants; more than the two for JPEG and PNG is taken to mean
     * WEBP is present.
     */
    public static boolean supportsWebp() {
        return (Bitmap.CompressFormat.values().length > 2);
    }

    /**
     * Picks a format from the extension and defaults to PNG. photo.JPG gives JPEG. image.webp
     * gives WEBP only where supportsWebp is true, and PNG otherwise. A missing or other extension,
     * such as gif, gives PNG.
     */
    public static ImageFormat formatForFile(File file) {
        String fileName = file.getName();
        String extension = AppUtil.getFileExtension(fileName, false);
        ImageFormat format = ImageFormat.PNG;

        if (!TextUtils.isEmpty(extension)) {
            if (BitmapUtils.isJpegExtension(extension))
                format = ImageFormat.JPEG;
            else if (BitmapUtils.supportsWebp()) {
                if (BitmapUtils.isWebpExtension(extension))
                    format = ImageFormat.WEBP;
            }
        }

        return format;
    }

    /**
     * Compresses into memory and returns null only on out of memory; other exceptions reach the
     * caller.
     */
    public static byte[] compressToBytes(Bitmap bitmap, ImageFormat format, int quality) {
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            bitmap.compress(BitmapUtils.toCompressFormat(format), quality, byteStream);
            return byteStream.toByteArray();
        }
        catch (OutOfMemoryError e) {
            Logger.error("MyBitmap", "bitmapToData", e);
            return null;
        }
    }

    /**
     * Returns the cache/image folder under the app storage directory, creating it when needed.
     * Returns null when storage is unavailable or the folder cannot be made.
     */
    public static File getImageCacheDir() {
        File out = null;
        File appDir = AppUtil.getAppStorageDir();
        if (appDir == null)
            Logger.warn("MyBitmap", "failed to get SD dir");
        else {
            File imageDir = new File(appDir, "cache/image");
            if (AppUtil.mkdirIfNeeded(imageDir, true)) {
                out = imageDir;
            }
        }
        return out;
    }

    /**
     * Channel 0 is alpha, 1 red, 2 green, 3 blue. With absolute set the channel takes value,
     * otherwise value is added and capped at 255 (200 + 100 gives 255). The output is ARGB_8888, so
     * alpha is kept.
     */
    public static Bitmap adjustChannel(Bitmap bitmap, int channelIndex, boolean absolute, int value) {
        // Writes into a new bitmap and leaves the source untouched. Pixels are read one at a time
        // with getPixel, so the cost grows with the pixel count.
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int colour = bitmap.getPixel(x, y);
                int red = Color.red(colour);
                int green = Color.green(colour);
                int blue = Color.blue(colour);
                int alpha = Color.alpha(colour);

                switch (channelIndex) {
                    case 0: {
                        if (absolute)
                            colour = Color.argb(value, red, green, blue);
                        else
                            colour = Color.argb(Math.min(alpha + value, 255), red, green, blue);
                        break;
                    }
                    case 1: {
                        if (absolute)
                            colour = Color.argb(alpha, value, green, blue);
                        else
                            colour = Color.argb(alpha, Math.min(red + value, 255), green, blue);
                        break;
                    }
                    case 2: {
                        if (absolute)
                            colour = Color.argb(alpha, red, value, blue);
                        else
                            colour = Color.argb(alpha, red, Math.min(green + value, 255), blue);
                        break;
                    }
                    case 3: {
                        if (absolute)
                            colour = Color.argb(alpha, red, green, value);
                        else
                            colour = Color.argb(alpha, red, green, Math.min(blue + value, 255));
                        break;
                    }
                    default:
                        // unknown channel: pixel is left unset
                        continue;
                }

                bitmap2.setPixel(x, y, colour);
            }
        }
        return bitmap2;
    }

    /**
     * Turns the image black and white by comparing the sum of red, green and blue, which runs from
     * 0 to 765, against level. With level 382, a pixel of 200,100,90 sums to 390 and becomes
     * white, while a sum of exactly 382 stays black. The output is opaque RGB_565, so source alpha
     * is ignored.
     */
    public static Bitmap threshold(Bitmap bitmap, int level) {
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);

                int test = Color.red(pixel) + Color.green(pixel) + Color.blue(pixel);
                int colour = 0;
                if (test > level)
                    colour = 255;

                bitmap2.setPixel(x, y, Color.argb(255, colour, colour, colour));
            }
        }
        return bitmap2;
    }

    /**
     * Draws the source through a zero-saturation colour matrix onto a new RGB_565 bitmap. That
     * format has no alpha channel, so transparency in the source is lost. The source is not
     * recycled.
     */
    public static Bitmap toGrayscale(Bitmap bitmap) {
        Bitmap bmpGrayscale = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bitmap, 0, 0, paint);
        return bmpGrayscale;
    }

    /**
     * Centre-crops to at most width by height. A 1000x800 bitmap cropped to 600x600 starts at
     * 200,100 and keeps 600x600, while a side already within the target keeps its full length from
     * offset 0. When both offsets are 0 the input comes back unchanged, as for a 601x600 bitmap
     * cropped to 600x600, since 1 / 2 is 0. On success the input is recycled, so callers must use
     * only the returned bitmap; on out of memory the uncropped input is returned.
     */
    public static Bitmap cropToDimensions(Bitmap bitmap, int width, int height) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        int x = 0;
        if (bitmapWidth > width) {
            x = (bitmapWidth - width) / 2;
        }

        int y = 0;
        if (bitmapHeight > height) {
            y = (bitmapHeight - height) / 2;
        }

        Bitmap bitmap2 = null;
        if ((x != 0) || (y != 0)) {
            Logger.log("MyBitmap", "crop bitmap " + bitmapWidth + "x" + bitmapHeight + " to " + width + "x" + height);
            try {
                bitmap2 = Bitmap.createBitmap(bitmap, x, y, Math.min(width, bitmapWidth), Math.min(height, bitmapHeight));
            } catch (OutOfMemoryError e) {
                Logger.warn("MyBitmap", "cropBitmapToDims: oom");
                // leave as null
            }

            if (bitmap2 != null)
                bitmap.recycle();
        }

        return (bitmap2 != null) ? bitmap2 : bitmap;
    }

    /**
     * Scales up, keeping the aspect ratio, so that a side below its minimum reaches it; it never
     * scales down. When both sides fall short, the larger pixel shortfall sets the scale. For
     * 100x50 with a 300x300 minimum the shortfalls are 200 and 250, so height becomes 300 and
     * width 300 * 2 = 600. Scaling is unfiltered. On success the input is recycled and the copy
     * returned; on out of memory the input comes back unchanged.
     */
    public static Bitmap resizeToMinimum(Bitmap bitmap, int minWidth, int minHeight) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float aspectRatio = (float)bitmapWidth / (float)bitmapHeight;

        float widthDiff = minWidth - bitmapWidth;
        float heightDiff = minHeight - bitmapHeight;

        int newWidth, newHeight;
        if ((widthDiff > 0) && (heightDiff > 0)) {
            if (widthDiff > heightDiff) {
                newWidth = minWidth;
                newHeight = (int)(minWidth / aspectRatio);
            } else {
                newHeight = minHeight;
                newWidth = (int)(minHeight * aspectRatio);
            }
        } else if (widthDiff > 0) {
            newWidth = minWidth;
            newHeight = (int)(minWidth / aspectRatio);
        } else if (heightDiff > 0) {
            newHeight = minHeight;
            newWidth = (int)(minHeight * aspectRatio);
        } else {
            newWidth = bitmapWidth;
            newHeight = bitmapHeight;
        }

        Logger.log("MyBitmap", "resizeBitmapToMin: old: " + bitmapWidth + "x" + bitmapHeight + "(" + aspectRatio + ") min " + minWidth + "x" + minHeight + " new " + newWidth + "x" + newHeight + "(" + ((float)newWidth / (float)newHeight) + ")");

        if ((newWidth != bitmapWidth) || (newHeight != bitmapHeight)) {
            Bitmap bitmap2 = null;

            try {
                bitmap2 = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
                Logger.log("MyBitmap", "created new bitmap size " + bitmap2.getWidth() + "x" + bitmap2.getHeight());
            } catch (OutOfMemoryError e) {
                Logger.warn("MyBitmap", "resizeBitmap: oom");
                // leave as null
            }

            if (bitmap2 != null) {
                bitmap.recycle();
                bitmap = bitmap2;
            }
        }

        return bitmap;
    }

    /**
     * Constant names must stay identical to the Bitmap.CompressFormat names, because
     * toCompressFormat converts by name.
     */
    public enum ImageFormat { JPEG, PNG, WEBP }

}
