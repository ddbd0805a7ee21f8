/*
 * Supplies what is needed to call stopTethering with an int and a String on the
 * IConnectivityManager class from TetherHelper. The String is the package name from the Context.
 * The object to call it on is the tether service fetched from that Context. The name and enabled
 * check come from the stop-tethering helper.
 */
package com.fenvolia.taskerm.tether;

import io.reactivex.subjects.SingleSubject;

import com.fenvolia.taskerm.util.Result;

import java.lang.reflect.Method;

interface StopTetheringPackageApi extends StopTetheringApi {
    final class StopTetheringPackageHelper {
        public static Object[] buildArgs(StopTetheringPackageApi stopTethering, SingleSubject<Result> receiver) {
            // Two entries in signature order, the mode then the package name; the subject is not
            // used.
            return new Object[]{stopTethering.getMode(), stopTethering.getContext().getPackageName()};
        }

        public static Method getTetherMethod(StopTetheringPackageApi stopTethering) throws NoSuchMethodException {
            // Requires the exact (int, String) signature, or getDeclaredMethod throws
            // NoSuchMethodException.
            return TetherHelper.getIConnectivityManagerClass().getDeclaredMethod(stopTethering.getMethodName(), int.class, String.class);
        }

        public static Object getManager(StopTetheringPackageApi stopTethering) throws IllegalAccessException, NoSuchFieldException {
            return TetherHelper.getTetherService(stopTethering.getContext());
        }

        public static String getMethodName(StopTetheringPackageApi stopTethering) {
            return StopTetheringApi.StopTetheringApiHelper.getMethodName(stopTethering);
        }

        public static boolean isEnabled(StopTetheringPackageApi stopTethering) {
            return StopTetheringApi.StopTetheringApiHelper.isEnabled(stopTethering);
        }
    }
}
