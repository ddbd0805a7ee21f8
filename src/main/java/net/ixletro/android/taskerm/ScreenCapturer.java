/*
 * Captures one screen image in two steps. requestCapture shows the consent prompt, and the
 * activity then passes that prompt's result code and intent to capture. capture builds a media
 * projection, an ImageReader sized to the display, and a mirroring virtual display feeding it;
 * every callback runs on the main looper. The first non-null image becomes a cropped and shrunk
 * bitmap, everything is torn down, and the callback gets the bitmap. The single instance keeps the
 * maximum size between captures, so setMaxSize must be called before capture.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

/**
 * Takes one still picture of the screen for ScreenCapture: the user's consent through the
 * platform's capture prompt, then the first frame that a mirroring virtual display delivers,
 * shrunk to fit the maximum size (0 leaves a side unlimited).
 */
class ScreenCapturer {
    /**
     * One shared instance; maxWidth and maxHeight persist from call to call until set again.
     */
    private static ScreenCapturer instance = null;

    private int maxWidth = 0;
    private int maxHeight = 0;

    static synchronized ScreenCapturer getInstance() {
        if (instance == null)
            instance = new ScreenCapturer();
        return instance;
    }

    private static MediaProjectionManager getManager(Context context) {
        return (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /** Shows the consent prompt; its result comes back to the activity under requestCode. */
    static void requestCapture(Activity activity, int requestCode) {
        activity.startActivityForResult(getManager(activity).createScreenCaptureIntent(), requestCode);
    }

    ScreenCapturer setMaxSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        return this;
    }

    void capture(Activity activity, int resultCode, Intent data, final ScreenCapture.CaptureCallback callback) {
        // Without a projection the capture fails at once and the callback gets onFailure.
        final MediaProjection projection = getManager(activity).getMediaProjection(resultCode, data);
        if (projection == null) {
            Logger.logWarning("SI", "no media projection");
            callback.onFailure();
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        Handler handler = new Handler(Looper.getMainLooper());
        final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        // The callback does nothing; it is registered before the virtual display is created, which
        // the platform may otherwise refuse.
        projection.registerCallback(new MediaProjection.Callback() {}, handler);
        final VirtualDisplay display = projection.createVirtualDisplay("ScreenCapture", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, handler);
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader r) {
                // No image yet: the listener stays and waits for the next frame.
                Image image = r.acquireLatestImage();
                if (image == null)
                    return;
                Bitmap bitmap;
                try {
                    Image.Plane plane = image.getPlanes()[0];
                    int pixelStride = plane.getPixelStride();
                    // rows may be padded past the screen's width
                    Bitmap padded = Bitmap.createBitmap(plane.getRowStride() / pixelStride, height, Bitmap.Config.ARGB_8888);
                    padded.copyPixelsFromBuffer(plane.getBuffer());
                    bitmap = scaleToMax(Bitmap.createBitmap(padded, 0, 0, width, height));
                } finally {
                    image.close();
                    // The listener is cleared and everything released in finally, even if the copy
                    // throws, so only one frame is ever taken.
                    r.setOnImageAvailableListener(null, null);
                    display.release();
                    reader.close();
                    projection.stop();
                }
                callback.onCapture(bitmap);
            }
        }, handler);
    }

    private Bitmap scaleToMax(Bitmap bitmap) {
        // The scale never exceeds 1 and takes the tighter limit. For example, 1080×2400 with
        // maximum 540×0 gives 0.5 and a result of 540×1200.
        float scale = 1f;
        if (maxWidth > 0)
            scale = Math.min(scale, (float) maxWidth / bitmap.getWidth());
        if (maxHeight > 0)
            scale = Math.min(scale, (float) maxHeight / bitmap.getHeight());
        if (scale >= 1f)
            return bitmap;
        // Each side is rounded and kept at least 1 pixel.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
