package com.fenvolia.taskerm.tether;

import a.a.k.c_2;

import android.os.ResultReceiver;

import com.fenvolia.taskerm.util.Result;

/**
 * Turns a result callback into a ResultReceiver and reports whether the API can be used.
 */
interface ResultReceiverProvider {
    ResultReceiver createResultReceiver(c_2<Result> receiver);

    boolean isEnabled();

    final class DefaultImpls {
        /**
         * The provider argument is unused; all work is done by TetherHelper.
         */
        public static ResultReceiver createResultReceiver(ResultReceiverProvider resultReceiverProvider, c_2<Result> receiver) {
            return TetherHelper.createReceiver(receiver);
        }
    }
}
