/*
 * Two static ways to get a handle from the old android.hardware.Camera API. Each catches the
 * RuntimeException that Camera.open throws when the camera is busy or unavailable, and logs it
 * under the caller's tag and label. The caller owns the returned Camera and must release it.
 */
package net.ixletro.android.taskerm;

import android.hardware.Camera;

/**
 * Opens the device's camera for the code that needs it for a moment (such as the torch check),
 * logging who asked; null when there is no camera or another app holds it.
 */
public final class CameraProxy {
    private CameraProxy() {
    }

    /** The first camera that faces the way asked (Camera.CameraInfo's facing); null if none will open. */
    @SuppressWarnings("deprecation")
    public static Camera openCamera(String tag, String from, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            // Cameras facing another way are skipped. Only the first match is tried; if it fails
            // to open, later matching cameras are not attempted.
            if (info.facing != facing) continue;
            try {
                return Camera.open(id);
            } catch (RuntimeException e) {
                Logger.logThrowable(tag, from + ": open camera " + id, e);
                return null;
            }
        }
        Logger.logWarning(tag, from + ": no camera facing " + facing);
        return null;
    }

    @SuppressWarnings("deprecation")
    public static Camera openCamera(String tag, String from) {
        try {
            // Camera.open with no id opens the first back-facing camera and returns null when
            // there is none, which is why null is checked separately.
            Camera camera = Camera.open();
            if (camera == null) Logger.logWarning(tag, from + ": no back camera");
            return camera;
        } catch (RuntimeException e) {
            Logger.logThrowable(tag, from + ": open camera", e);
            return null;
        }
    }
}
