/*
 * Supplies what is needed to call a startTethering method declared on ConnectivityManager that
 * takes an int, a boolean and a callback object. TetherHelper builds the callback from the Context
 * and a Kotlin function. That function relays each result code into a ResultReceiver made by the
 * implementing class for the given subject.
 */
package com.fenvolia.taskerm.tether;

import io.reactivex.subjects.SingleSubject;

import android.net.ConnectivityManager;
import android.os.ResultReceiver;

import com.fenvolia.taskerm.util.Result;

import java.io.IOException;
import java.lang.reflect.Method;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

interface StartTetheringConnectivityApi extends StartTetheringApi {
    final class StartTetheringConnectivityHelper {
        public static Object[] buildArgs(StartTetheringConnectivityApi startTethering, SingleSubject<Result> receiver) throws IOException {
            // The order must match getTetherMethod's parameters: the mode as int, the literal true
            // as boolean, then the callback.
            return new Object[]{startTethering.getMode(), true, sendResult(startTethering, receiver)};
        }

        // Builds a start-tethering callback that forwards the result code to the result receiver
        private static Object sendResult(final StartTetheringConnectivityApi startTethering, final SingleSubject<Result> receiver) throws IOException {
            return TetherHelper.createStartCallback(startTethering.getContext(), new Function1<Integer, Unit>() {
                @Override
                public Unit invoke(Integer integer) {
                    // Unboxing the Integer for sendResultCode's int parameter throws
                    // NullPointerException if the callback passes null.
                    sendResultCode(integer);
                    return Unit.INSTANCE;
                }

                private void sendResultCode(int resultCode) {
                    // A new ResultReceiver is created for every result. For example, a code of 0
                    // becomes createResultReceiver(receiver).send(0, null), with no extras bundle.
                    ResultReceiver resultReceiver = startTethering.createResultReceiver(receiver);
                    resultReceiver.send(resultCode, null);
                }
            });
        }

        public static Method getTetherMethod(StartTetheringConnectivityApi startTethering) throws NoSuchMethodException {
            // TetherHelper supplies the callback parameter type at run time. getDeclaredMethod
            // throws NoSuchMethodException when no method has exactly these parameter types.
            return ConnectivityManager.class.getDeclaredMethod(startTethering.getMethodName(), int.class, boolean.class, TetherHelper.getOnStartTetheringCallbackClass());
        }

        public static ConnectivityManager getConnectivityManager(StartTetheringConnectivityApi startTethering) {
            return TetherHelper.getConnectivityManager(startTethering.getContext());
        }


        public static String getMethodName(StartTetheringConnectivityApi startTethering) {
            return StartTetheringApiHelper.getMethodName(startTethering);
        }


        public static boolean isEnabled(StartTetheringConnectivityApi startTethering) {
            return StartTetheringApiHelper.isEnabled(startTethering);
        }
    }
}
