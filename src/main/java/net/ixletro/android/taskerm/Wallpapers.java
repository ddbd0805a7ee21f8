/*
 * Reads, sets, clears and temporarily stores the launcher and lock-screen wallpapers. When
 * Mirror.WallpaperApi reports hasSetBitmap, calls go through it with a per-type number from
 * typeToIndex. Otherwise plain WallpaperManager calls are used, which take no type, and a Lock
 * request only logs a warning. storeCurrent captures a wallpaper into a static two-slot array
 * indexed by enum ordinal, and restoreWallpaper later converts that Drawable back to a Bitmap and
 * sets it. All is handled as Launcher followed by Lock.
 */
package net.ixletro.android.taskerm;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class Wallpapers
{
    /**
     * Slot 0 holds Launcher and slot 1 holds Lock; All never gets a slot because it is split into
     * those two types before indexing.
     */
    private static Drawable[] storedWallpapers = new Drawable[2];

    private static int[] labelIds = {
            R.string.ml_launcher,
            R.string.ml_lockscreen,
            R.string.word_all
    };

    public enum WallpaperType
    {Launcher, Lock, All}

    ;

    public static String[] getTypeLabels(Resources res)
    {   // labelIds follow the order of WallpaperType
        return ResourceStrings.getStrings(res, labelIds);
    }

    public static boolean supportsWallpaperTypes()
    {
        return Mirror.WallpaperApi.hasSetBitmap();
    }

    public static boolean isWallpaperAvailable(Context context)
    {
        // True when the platform lacks an isWallpaperSupported method; otherwise that method's
        // answer is returned.
        return ! Mirror.WallpaperApi.hasIsWallpaperSupported() || Mirror.WallpaperApi.isWallpaperSupported(WallpaperManager.getInstance(context));
    }

    public static int getDesiredHeight(Context context)
    {
        int desiredHeight = WallpaperManager.getInstance(context).getDesiredMinimumHeight();

        // A zero from WallpaperManager means no size is known, so 480 is passed through
        // Util.toHeightPx as the fallback.
        if (desiredHeight == 0)
            desiredHeight = Util.toHeightPx(context, 480);

        return desiredHeight;
    }

    public static int getDesiredWidth(Context context)
    {
        int desiredWidth = WallpaperManager.getInstance(context).getDesiredMinimumWidth();

        if (desiredWidth == 0)
            desiredWidth = Util.toWidthPx(context, 800);

        return desiredWidth;
    }

    public static boolean warnIfUnsupported(WallpaperType wallpaperType, String tag)
    {
        boolean warned = false;
        // Only Lock warns; Launcher and All return false.
        if (!supportsWallpaperTypes() && wallpaperType == WallpaperType.Lock) {
            Logger.warn("Wallpaper", tag + ": attempt to use non-launcher type (" + wallpaperType + ") pre-nougat ");
            warned = true;
        }
        return warned;
    }

    private static int typeToIndex(WallpaperType wallpaperType)
    {
        // These numbers are what the Mirror.WallpaperApi calls receive; they differ from the enum
        // ordinals used for storedWallpapers.
        switch (wallpaperType) {
            case Launcher:
                return 1;
            case Lock:
                return 2;
            default:
                return 3;
        }
    }

    public static Drawable getCurrentWallpaper(Context context, WallpaperType wallpaperType)
    {
        Drawable drawable = null;

        WallpaperManager wm = WallpaperManager.getInstance(context);

        try {
            if (Mirror.WallpaperApi.hasSetBitmap()) {
                ParcelFileDescriptor pfd = Mirror.WallpaperApi.getWallpaperFile(wm, typeToIndex(wallpaperType));
                if (pfd == null) {
                    Logger.debug("Wallpaper", "getCurrent: null parcelfiledescriptor");
                } else {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    if (fd == null) {
                        Logger.debug("Wallpaper", "getCurrent: null file descriptor");
                    } else {
                        FileInputStream fis = new FileInputStream(fd);
                        // The descriptor is closed after decoding; a failure to close is logged,
                        // and the decoded drawable is still returned.
                        drawable = Drawable.createFromStream(fis, null);
                        try {
                            pfd.close();
                        } catch (IOException e) {
                            Logger.exception("Wallpaper", "closing pfd", e);
                        }
                    }
                }
            } else {
                warnIfUnsupported(wallpaperType, "gcw");
                drawable = wm.getDrawable();
            }
        }
        catch (Resources.NotFoundException e) {
            // A missing resource is logged and reported as a null drawable instead of being
            // thrown.
            Logger.debug("Wallpaper", "getCurrentWallpaper: rnfe: " + e.toString());
        }
        if (drawable == null)
            Logger.debug("Wallpaper", "getCurrentWallpaper: no drawable");

        return drawable;
    }

    public static boolean storeCurrent(Context context, WallpaperType wallpaperType)
    {
        boolean ok = false;
        if (WallpaperType.All == wallpaperType) {
            // Both halves run even if the launcher fails, because the results are combined only
            // afterwards; System.gc() is requested between the two decodes.
            boolean okHome = storeCurrent(context, WallpaperType.Launcher);
            System.gc();
            boolean okLock = storeCurrent(context, WallpaperType.Lock);
            ok = okHome && okLock;
        } else {
            Drawable currentWallpaper = getCurrentWallpaper(context, wallpaperType);
            // A failed read stores null, overwriting any wallpaper captured earlier for this type.
            storedWallpapers[wallpaperType.ordinal()] = currentWallpaper;
            if (currentWallpaper != null)
                ok = true;
            else
                Logger.warn("Wallpaper", "failed to store current wallpaper type " + wallpaperType);
        }
        return ok;
    }

    public static WallpaperType indexToType(int index)
    {
        WallpaperType type;
        // Out-of-range indexes fall back to Launcher; for example, 2 maps to All, while 3 and -1
        // map to Launcher.
        if (index < 0) {
            Logger.warn("Wallpaper", "indexToType: negative index " + index);
            type = WallpaperType.Launcher;
        } else if (index > WallpaperType.All.ordinal()) {
            Logger.warn("Wallpaper", "indexToType: index too large: " + index);
            type = WallpaperType.Launcher;
        } else
            type = WallpaperType.values()[index];
        return type;
    }

    public static void setDefault(Context context, WallpaperType wallpaperType)
    {
        WallpaperManager wm = WallpaperManager.getInstance(context);
        try {
            if (Mirror.WallpaperApi.hasSetBitmap()) {
                Mirror.WallpaperApi.clear(wm, typeToIndex(wallpaperType));
            } else {
                warnIfUnsupported(wallpaperType, "sd");
                wm.clear();
            }
        }
        catch (IOException e) {
            // An IOException from either path is logged and swallowed, so the caller gets no
            // signal of failure.
            Logger.exception("Wallpaper", "setDefault", e);
        }
    }

    public static boolean setWallpaper(Context context, Bitmap bitmap, WallpaperType wallpaperType)
    {
        boolean ok = false;

        WallpaperManager wm = WallpaperManager.getInstance(context);
        try {
            if (Mirror.WallpaperApi.hasSetBitmap()) {
                boolean allowBackup = false;
                int result = Mirror.WallpaperApi.setBitmap(wm, bitmap, null, allowBackup, typeToIndex(wallpaperType));
                Logger.debug("Wallpaper", "set: result id " + result);
                // A result of 0 counts as failure; the older path counts any call that doesn't
                // throw as success.
                ok = result != 0;
            } else {
                warnIfUnsupported(wallpaperType, "set");
                wm.setBitmap(bitmap);
                ok = true;
            }
        }
        catch (IOException e) {
            Logger.exception("Wallpaper", "setDefault", e);
        }

        return ok;
    }

    public static boolean restoreWallpaper(Context context, WallpaperType wallpaperType)
    {
        boolean ok = false;
        if (WallpaperType.All == wallpaperType) {
            // Both types are attempted even if the launcher restore fails, and ok is true only
            // when both succeed.
            boolean okHome = restoreWallpaper(context, WallpaperType.Launcher);
            System.gc();
            boolean okLock = restoreWallpaper(context, WallpaperType.Lock);
            if (okHome && okLock)
                ok = true;
        } else {
            // The stored drawable is kept after restoring, so the same wallpaper can be restored
            // again.
            Drawable storedWallpaper = storedWallpapers[wallpaperType.ordinal()];
            if (storedWallpaper == null) {
                Logger.warn("Wallpaper", "no wallpaper stored for type " + wallpaperType);
            } else {
                Bitmap bitmap = BitmapUtils.drawableToBitmap(storedWallpaper);
                if (bitmap == null) {
                    Logger.warn("Wallpaper", "couldn't convert wallpaper to bitmap");
                } else {
                    ok = setWallpaper(context, bitmap, wallpaperType);
                }
            }
        }
        return ok;
    }
}
