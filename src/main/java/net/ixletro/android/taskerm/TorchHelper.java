/*
 * Detects and checks a camera flashlight by several routes. canUseTorch picks a support type and
 * caches it in supportedType. On Marshmallow or later it returns true without checking anything.
 * Otherwise it first tries a flashlight getter and setter found by reflection on the vibrator
 * service object, then falls back to a camera that has a flash mode. isOn asks whichever route was
 * chosen. The static methods that touch shared state are synchronized on the class.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.hardware.Camera;
import android.os.Vibrator;

import com.fenvolia.taskerm.util.AndroidVersions;

import java.lang.reflect.Method;

public class TorchHelper {
    private static Camera camera;

    private static int typeUnchecked = -1;
    /**
     * Each support type has its own value, so a cached result compares equal only to its own
     * type.
     */
    private static int typeNone = 0;
    private static int typeService = 1;
    private static int typeCamera = 2;

    private static int supportedType = typeUnchecked;


    /**
     * Returns true when the camera-manager lookup and the torch-mode setter lookup in
     * Mirror.CameraApi both succeed.
     */
    public static boolean isSupported() {
        return Mirror.CameraApi.hasCameraManager() && Mirror.CameraApi.hasSetTorchMode();
    }

    /**
     * Returns true when a camera service exists and reports at least one camera id.
     */
    public static boolean hasTorchService(Context context) {
        Object cameraService = Mirror.CameraApi.getCameraService(context);
        if (cameraService == null)
            return false;
        Object[] cameraIds = (Object[]) Mirror.CameraApi.getCameraIdList(cameraService);
        return !AppUtil.isEmptyArray(cameraIds);
    }

    private static Boolean hasCamera = null;

    /**
     * The number of cameras is read once and then cached for the rest of the process.
     */
    public synchronized static boolean hasCamera(Context context) {
        if (hasCamera != null)
            return hasCamera;

        hasCamera = Camera.getNumberOfCameras() > 0;
        return hasCamera;
    }

    /**
     * Reads the route cached by canUseTorch, and returns false while supportedType is still
     * typeUnchecked or typeNone.
     */
    public synchronized static boolean isOn(Context context) {
        if (supportedType == typeService) {
            return isServiceTorchOn(context);
        } else if (supportedType == typeCamera) {
            return isCameraTorchOn(context);
        } else
            return false;
    }

    public synchronized static boolean canUseTorch(Context context) {
        if (AndroidVersions.isMarshmallowOrLater()) {
            return true;
        }

        // Once a type has been found, the cached value is returned; the service route is tried
        // before the camera route.
        if (supportedType != typeUnchecked)
            return supportedType != typeNone;
        else if (hasServiceFlash(context))
            supportedType = typeService;
        else if (checkCameraFlash(context))
            supportedType = typeCamera;
        else
            supportedType = typeNone;
        Logger.log("Torch", "supportedType: " + supportedType);

        return supportedType != typeNone;
    }

    /**
     * Opens the camera briefly and counts any non-null flash mode as support; the camera is
     * released before returning.
     */
    private static boolean checkCameraFlash(Context context) {
        if (!hasCamera(context))
            return false;

        boolean supported = false;

        Camera camera = CameraProxy.openCamera("Torch", "isSupportedFroyo");
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            String mode = parameters.getFlashMode();
            supported = mode != null;
            camera.release();
        }

        return supported;
    }

    /**
     * Checks only the static camera field; if no camera is open, the torch counts as off.
     */
    private static boolean isCameraTorchOn(Context context) {
        boolean on;

        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            String mode = parameters.getFlashMode();
            on = mode != null && mode.equals(Camera.Parameters.FLASH_MODE_TORCH);
        } else
            on = false;
        return on;
    }

    /**
     * Both the getter and the setter must be found on the service object.
     */
    private static boolean hasServiceFlash(Context context) {
        Object service = getVibratorService(context);
        if (service == null)
            return false;

        return findEnabledGetter(service) != null && findEnabledSetter(service) != null;
    }

    /**
     * The getter's result is cast to Boolean, and a null result or a missing service counts as
     * off.
     */
    private static boolean isServiceTorchOn(Context context) {
        Boolean torchOn = null;
        Object vibratorService = getVibratorService(context);

        Logger.log("Torch", "supported check: " + hasServiceFlash(context));

        if (vibratorService != null) {
            Logger.log("Torch", "have service");
            torchOn = (Boolean) Mirror.invokeMethodReturning(
                    findEnabledGetter(vibratorService), vibratorService, 0
            );

        }

        Logger.log("Torch", "done");

        return torchOn != null ? torchOn :
                false;
    }

    private static Method findEnabledGetter(Object vibratorService) {
        return Mirror.findMethodByName(vibratorService.getClass(), "getFlashlightEnabled");
    }

    private static Method findEnabledSetter(Object vibratorService) {
        return Mirror.findMethodWithArgs(vibratorService.getClass(), "setFlashlightEnabled",
                new Class[]{boolean.class});
    }

    /**
     * Reads the mService field of the system Vibrator by reflection, and returns null if the
     * service is not available.
     */
    private static Object getVibratorService(Context context) {
        Vibrator vibratorService = (Vibrator) BluetoothCompat.getSystemServiceSafely(context, Context.VIBRATOR_SERVICE,
                "Torch", "getVib");
        if (vibratorService == null)
            return null;

        return Mirror.getFieldValue(
                vibratorService,
                "mService"
        );
    }
}
