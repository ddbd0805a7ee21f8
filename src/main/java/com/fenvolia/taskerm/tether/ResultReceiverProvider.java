/*
 * Declares receiver creation and an enabled check. The default implementation ignores the provider
 * and forwards the subject to TetherHelper.createReceiver.
 */
package com.fenvolia.taskerm.tether;

import io.reactivex.subjects.SingleSubject;

import android.os.ResultReceiver;

import com.fenvolia.taskerm.util.Result;

interface ResultReceiverProvider {
    ResultReceiver createResultReceiver(SingleSubject<Result> receiver);

    boolean isEnabled();

    final class DefaultImpls {
        public static ResultReceiver createResultReceiver(ResultReceiverProvider resultReceiverProvider, SingleSubject<Result> receiver) {
            return TetherHelper.createReceiver(receiver);
        }
    }
}
