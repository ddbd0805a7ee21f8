package net.ixletro.android.taskerm;

import android.hardware.Camera;

/**
 * Opens the device's camera for the code that needs it for a moment (such as the torch check),
 * logging who asked; null when there is no camera or another app holds it.
 */
public final class CameraProxy {
    private CameraProxy() {
    }

    @SuppressWarnings("deprecation")
    public static Camera openCamera(String tag, String from) {
        try {
            Camera camera = Camera.open();
            if (camera == null) Logger.logWarning(tag, from + ": no back camera");
            return camera;
        } catch (RuntimeException e) {
            Logger.logThrowable(tag, from + ": open camera", e);
            return null;
        }
    }
}
