/*
 * Describes an on/off setting that can be read, written and awaited. The default helpers hand a
 * state check to SystemUtilsKt.waitForCondition. They also fill in interval, timeout and start
 * delay from a bit mask before calling the Toggler's own waitForState.
 */
package com.fenvolia.taskerm.action;

import com.fenvolia.taskerm.util.SystemUtilsKt;
import com.fenvolia.taskerm.util.Result;

import io.reactivex.Completable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public interface Toggler {
    final class TogglerDefaults {
        public static Completable waitForState(final Toggler toggler, final boolean state, long interval, long timeout, long delayStart) {
            // Condition that holds once the toggler reports the wanted state
            final class StateCheck extends Lambda implements Function0 {
                @Override
                public final Object invoke() {
                    return checkState();
                }

                public final boolean checkState() {
                    // Reads the live state on each call, so the condition holds once the setting
                    // reaches the wanted value.
                    return toggler.getState() == state;
                }

                StateCheck() {
                    super(0);
                }
            }
            return SystemUtilsKt.waitForCondition((Function0) new StateCheck(), interval, timeout, delayStart);
        }

        public static Completable waitForStateWithDefaults(Toggler toggler, boolean state, long interval, long timeout, long delayStart, int mask, Object obj) {
            if (obj != null) {
                // A non-null last argument is rejected before any defaulting takes place.
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: waitForState");
            }
            // Each mask bit replaces one argument: 2 gives interval 100, 4 gives timeout 5000 and
            // 8 gives delayStart 0. Mask 14 replaces all three; bit 1, for the state, is never
            // checked.
            if ((mask & 2) != 0) {
                interval = 100L;
            }
            if ((mask & 4) != 0) {
                timeout = 5000L;
            }
            if ((mask & 8) != 0) {
                delayStart = 0L;
            }
            return toggler.waitForState(state, interval, timeout, delayStart);
        }
    }

    Completable waitForState(boolean wantedState, long interval, long timeout, long delayStart);

    Result setState(boolean newState);

    boolean getState();
}
