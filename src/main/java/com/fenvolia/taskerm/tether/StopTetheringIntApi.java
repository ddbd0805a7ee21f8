/*
 * Supplies what is needed to call stopTethering with a single int parameter on the
 * IConnectivityManager class from TetherHelper. The object to call it on is the tether service
 * fetched from the Context. The name and the availability-based enabled check come from the
 * stop-tethering helper.
 */
package com.fenvolia.taskerm.tether;

import io.reactivex.subjects.SingleSubject;

import com.fenvolia.taskerm.util.Result;

import java.lang.reflect.Method;

interface StopTetheringIntApi extends StopTetheringApi {
    final class StopTetheringIntHelper {

        public static Object[] buildArgs(StopTetheringIntApi stopTethering, SingleSubject<Result> receiver) {
            // Only the mode goes in the array; the subject is ignored because the method takes
            // just an int.
            return new Object[]{stopTethering.getMode()};
        }

        public static Method getTetherMethod(StopTetheringIntApi stopTethering) throws NoSuchMethodException {
            // Throws NoSuchMethodException when that class declares no stopTethering(int).
            return TetherHelper.getIConnectivityManagerClass().getDeclaredMethod(stopTethering.getMethodName(), int.class);
        }

        public static Object getManager(StopTetheringIntApi stopTethering) throws IllegalAccessException, NoSuchFieldException {
            return TetherHelper.getTetherService(stopTethering.getContext());
        }

        public static String getMethodName(StopTetheringIntApi stopTethering) {
            return StopTetheringApi.StopTetheringApiHelper.getMethodName(stopTethering);
        }

        public static boolean isEnabled(StopTetheringIntApi stopTethering) {
            return StopTetheringApi.StopTetheringApiHelper.isEnabled(stopTethering);
        }
    }
}
