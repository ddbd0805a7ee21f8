/*
 * Supplies what is needed to call stopTethering on ConnectivityManager with a single int
 * parameter. The object to call it on is the ConnectivityManager that TetherHelper gets from the
 * Context. The name and enabled check come from the shared stop-tethering helper.
 */
package com.fenvolia.taskerm.tether;

import io.reactivex.subjects.SingleSubject;

import android.net.ConnectivityManager;

import com.fenvolia.taskerm.util.Result;

import java.lang.reflect.Method;

interface StopTetheringConnectivityApi extends StopTetheringApi {
    final class StopTetheringConnectivityHelper {
        public static Object[] buildArgs(StopTetheringConnectivityApi stopTethering, SingleSubject<Result> receiver) {
            // The subject is not used here; the array holds just the mode, matching the one int
            // parameter.
            return new Object[]{stopTethering.getMode()};
        }

        public static Method getTetherMethod(StopTetheringConnectivityApi stopTethering) throws NoSuchMethodException {
            // Throws NoSuchMethodException if ConnectivityManager declares no stopTethering(int).
            return ConnectivityManager.class.getDeclaredMethod(stopTethering.getMethodName(), int.class);
        }

        public static ConnectivityManager getConnectivityManager(StopTetheringConnectivityApi stopTethering) {
            return TetherHelper.getConnectivityManager(stopTethering.getContext());
        }

        public static String getMethodName(StopTetheringConnectivityApi stopTethering) {
            return StopTetheringApiHelper.getMethodName(stopTethering);
        }

        public static boolean isEnabled(StopTetheringConnectivityApi stopTethering) {
            return StopTetheringApiHelper.isEnabled(stopTethering);
        }
    }
}
