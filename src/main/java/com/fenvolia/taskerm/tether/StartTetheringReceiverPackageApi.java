/*
 * Supplies what is needed to call startTethering on the IConnectivityManager class from
 * TetherHelper, with parameters int, ResultReceiver, boolean and String. The String is the calling
 * app's package name from the Context. The object to call it on is the tether service that
 * TetherHelper fetches from that same Context.
 */
package com.fenvolia.taskerm.tether;

import io.reactivex.subjects.SingleSubject;

import android.os.ResultReceiver;

import com.fenvolia.taskerm.util.Result;

import java.lang.reflect.Method;

interface StartTetheringReceiverPackageApi extends StartTetheringApi {
    final class StartTetheringReceiverPackageHelper {
        public static Object[] buildArgs(StartTetheringReceiverPackageApi startTethering, SingleSubject<Result> receiver) {
            // Four entries in signature order: the mode, a new ResultReceiver for the subject,
            // true, and the package name from getPackageName.
            return new Object[]{startTethering.getMode(), startTethering.createResultReceiver(receiver), true, startTethering.getContext().getPackageName()};
        }

        public static Method getTetherMethod(StartTetheringReceiverPackageApi startTethering) throws NoSuchMethodException {
            // Lookup needs this exact four-parameter signature, or getDeclaredMethod throws
            // NoSuchMethodException.
            return TetherHelper.getIConnectivityManagerClass().getDeclaredMethod(startTethering.getMethodName(), int.class, ResultReceiver.class, boolean.class, String.class);
        }

        public static Object getManager(StartTetheringReceiverPackageApi startTethering) throws IllegalAccessException, NoSuchFieldException {
            return TetherHelper.getTetherService(startTethering.getContext());
        }


        public static String getMethodName(StartTetheringReceiverPackageApi startTethering) {
            return StartTetheringApiHelper.getMethodName(startTethering);
        }

        public static boolean isEnabled(StartTetheringReceiverPackageApi startTethering) {
            return StartTetheringApiHelper.isEnabled(startTethering);
        }
    }
}
