/*
 * Supplies what is needed to call startTethering on the IConnectivityManager class from
 * TetherHelper, with parameters int, ResultReceiver and boolean. The object to call it on is the
 * tether service that TetherHelper fetches from the Context.
 */
package com.fenvolia.taskerm.tether;

import io.reactivex.subjects.SingleSubject;

import android.os.ResultReceiver;

import com.fenvolia.taskerm.util.Result;

import java.lang.reflect.Method;

interface StartTetheringReceiverApi extends StartTetheringApi {
    final class StartTetheringReceiverHelper {

        public static Object[] buildArgs(StartTetheringReceiverApi startTethering, SingleSubject<Result> receiver) {
            // The order mirrors the signature in getTetherMethod: the mode, a new ResultReceiver
            // built for the subject, then true.
            return new Object[]{startTethering.getMode(), startTethering.createResultReceiver(receiver), true};
        }

        public static Method getTetherMethod(StartTetheringReceiverApi startTethering) throws NoSuchMethodException {
            // Throws NoSuchMethodException when the class declares no method with exactly these
            // parameter types.
            return TetherHelper.getIConnectivityManagerClass().getDeclaredMethod(startTethering.getMethodName(), int.class, ResultReceiver.class, boolean.class);
        }

        public static Object getManager(StartTetheringReceiverApi startTethering) throws IllegalAccessException, NoSuchFieldException {
            return TetherHelper.getTetherService(startTethering.getContext());
        }


        public static String getMethodName(StartTetheringReceiverApi startTethering) {
            return StartTetheringApiHelper.getMethodName(startTethering);
        }

        public static boolean isEnabled(StartTetheringReceiverApi startTethering) {
            return StartTetheringApiHelper.isEnabled(startTethering);
        }
    }
}
