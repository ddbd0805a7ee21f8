/*
 * Joins the tether-doer contract with mode 1 and provides static defaults that the mode-one doers
 * forward to. Receiver creation and the tether run go straight to TetherDoerDefaults. getMode goes
 * to TetherModeOneDefaults, which returns 1.
 */
package com.fenvolia.taskerm.tether;

import android.os.ResultReceiver;

import com.fenvolia.taskerm.util.Result;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

interface ModeOneTetherDoer extends TetherDoer, TetherModeOne {
    final class ModeOneTetherDoerDefaults {
        public static ResultReceiver createReceiver(ModeOneTetherDoer doer, io.reactivex.subjects.SingleSubject<Result> subject) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(subject, "receiver$0");
            return TetherDoer.TetherDoerDefaults.createReceiver(doer, subject);
        }

        public static Result tether(ModeOneTetherDoer doer) throws IOException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
            return TetherDoer.TetherDoerDefaults.tether(doer);
        }

        /**
         * All mode-one doers take their mode value from this one place.
         */
        public static int getMode(ModeOneTetherDoer doer) {
            return TetherModeOne.TetherModeOneDefaults.getMode(doer);
        }
    }
}
