/*
 * Static front end for screen capture: startCapture asks ScreenCapturer for permission, and the
 * activity passes the result to deliverCapture, which either captures within a maximum size or
 * reports failure through the callback.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

public class ScreenCapture {
    public static boolean isSupported()
    { return AppUtil.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP; }

    public static void startCapture( Activity activity, int requestCode)
    { ScreenCapturer.requestCapture(activity, requestCode); }

    public static void deliverCapture( Activity activity, int resultCode, Intent data, int maxWidth, int maxHeight, CaptureCallback callback)
    {
        // Any result other than RESULT_OK, including a cancelled prompt, ends in onFailure with no
        // capture attempted.
        if( resultCode == Activity.RESULT_OK)
            ScreenCapturer.getInstance().setMaxSize(maxWidth, maxHeight).capture(activity, resultCode, data, callback);
        else {

            Logger.logWarning("SI", "bad capture intent result: " + resultCode);

            callback.onFailure();
        }
    }

    public interface CaptureCallback
    {
        public void onFailure();
        public void onCapture(Bitmap bitmap);
    }
}
