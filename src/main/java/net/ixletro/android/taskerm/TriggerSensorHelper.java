/*
 * Wraps a trigger sensor whose listener code is in a class loaded by name at run time. isAvailable
 * requires API 18 or later, a default sensor of type 17, and that class. listen and cancel call
 * the class's static methods of the same names by reflection, so the class must be reachable under
 * that name.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

public class TriggerSensorHelper {
    private static Class<?> listenerClass;

    public static SensorManager getSensorManager(Context context, String logSource) {
        return (SensorManager) BluetoothCompat.getSystemServiceSafely(context, Context.SENSOR_SERVICE, logSource, "teli");
    }

    public static Sensor getSignificantMotionSensor(Context context) {
        return getSensorManager(context, "gdsms").getDefaultSensor(17);
    }

    private static boolean isSupportedVersion() {
        return AppUtil.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isAvailable(Context context) {
        return isSupportedVersion()
                && getSignificantMotionSensor(context) != null
                && loadListenerClass();
    }

    /**
     * The class is looked up once and cached; because null is not cached, a failed lookup is
     * logged and tried again on the next call.
     */
    private static boolean loadListenerClass() {
        if (listenerClass == null) {
            listenerClass = Mirror.loadClass(
                    PackageUtil.getPackageName() + ".MyTriggerEventListener"
            );
        }
        if (listenerClass == null)
            Logger.log("TELI", "setupClass: no class");
        return listenerClass != null;
    }

    /**
     * Returns the Boolean from the loaded class's listen method, or false if the class is missing;
     * the method lookup needs exactly these three parameter types.
     */
    public static boolean listen(SensorManager sensorManager, Sensor sensor, TriggerCallback callback) {
        if (loadListenerClass()) {
            return (Boolean) Mirror.invokeMethodWith3Args(
                    Mirror.findMethodWithArgs(
                            listenerClass,
                            "listen",
                            new Class[]{SensorManager.class, Sensor.class, TriggerCallback.class})
                    , null, -1, sensorManager, sensor, callback);
        } else
            return false;
    }

    /**
     * Does nothing if the class cannot be loaded.
     */
    public static void cancel(SensorManager sensorManager, Sensor sensor) {
        if (loadListenerClass()) {
            Mirror.invokeMethodWith2Args(
                    Mirror.findMethodWithArgs(
                            listenerClass,
                            "cancel",
                            new Class[]{SensorManager.class, Sensor.class})
                    , null, -1, sensorManager, sensor);
        }
    }

    /**
     * Callers implement this interface, and it is passed unchanged to the loaded listener.
     */
    public interface TriggerCallback {
        void onTrigger();
    }
}
