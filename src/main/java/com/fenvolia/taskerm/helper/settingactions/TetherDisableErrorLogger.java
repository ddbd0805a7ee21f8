/*
 * Singleton Function1 handed to the USB tether stop path; it logs each message it receives at
 * debug level and returns Unit.
 */
package com.fenvolia.taskerm.helper.settingactions;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import net.ixletro.android.taskerm.Logger;

final class TetherDisableErrorLogger extends Lambda implements Function1 {
    public static final TetherDisableErrorLogger INSTANCE = new TetherDisableErrorLogger();

    @Override
    public Object invoke(Object o) {
        // The argument is cast to String, so a non-String value throws ClassCastException.
        logError((String) o);
        return Unit.INSTANCE;
    }

    public void logError(String log) {
        Logger.debug("E", log);
    }

    TetherDisableErrorLogger() {
        super(1);
    }
}
