/*
 * Joins the tether-doer contract with mode 0 and provides static defaults that the mode-zero doers
 * forward to. Receiver creation and the tether run pass straight to TetherDoerDefaults. getMode
 * passes to TetherModeZeroDefaults, which returns 0.
 */
package com.fenvolia.taskerm.tether;

import android.os.ResultReceiver;

import com.fenvolia.taskerm.util.Result;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

interface ModeZeroTetherDoer extends TetherDoer, TetherModeZero {
    final class ModeZeroTetherDoerDefaults {
        public static ResultReceiver createReceiver(ModeZeroTetherDoer doer, io.reactivex.subjects.SingleSubject<Result> subject) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(subject, "receiver$0");
            return TetherDoer.TetherDoerDefaults.createReceiver(doer, subject);
        }

        public static Result tether(ModeZeroTetherDoer doer) throws IOException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
            return TetherDoer.TetherDoerDefaults.tether(doer);
        }

        /**
         * Both mode-zero doers take their mode value from this one place.
         */
        public static int getMode(ModeZeroTetherDoer doer) {
            return TetherModeZero.TetherModeZeroDefaults.getMode(doer);
        }
    }
}
