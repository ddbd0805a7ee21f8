/*
 * Defines one tether attempt and the shared default that carries it out by reflection. The default
 * creates a SingleSubject and fetches the doer's method, manager and arguments. It invokes the
 * method on the manager, then either blocks on the subject until a Result arrives or returns
 * success at once when isEnabled is false. createReceiver forwards to ResultReceiverProvider's
 * default.
 */
package com.fenvolia.taskerm.tether;

import android.os.ResultReceiver;

import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

interface TetherDoer extends TetherMode, TetherApi, ResultReceiverProvider {
    Result tether() throws IOException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException;

    final class TetherDoerDefaults {
        public static Result tether(final TetherDoer doer) throws IOException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
            io.reactivex.subjects.SingleSubject<Result> subject = io.reactivex.subjects.SingleSubject.create();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(subject, "SingleSubject.create<SimpleResult>()");
            Method tetherMethod = doer.getTetherMethod();
            Object manager = doer.getManager();
            // buildArgs is given the subject that is awaited below, so only something built from
            // it can end that wait.
            Object[] args = doer.buildArgs(subject);
            // Arrays.copyOf passes a new array of the same length as the varargs. Anything the
            // tether method itself throws arrives wrapped in an InvocationTargetException.
            tetherMethod.invoke(manager, Arrays.copyOf(args, args.length));
            // subject.blockingGet() blocks until the receiver calls back, with no timeout. When isEnabled is
            // false, success is returned without waiting.
            Result result = doer.isEnabled() ? subject.blockingGet() : new SuccessResult();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(result, "result");
            return result;
        }

        public static ResultReceiver createReceiver(TetherDoer doer, io.reactivex.subjects.SingleSubject<Result> subject) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(subject, "receiver$0");
            return ResultReceiverProvider.DefaultImpls.createResultReceiver(doer, subject);
        }
    }
}
