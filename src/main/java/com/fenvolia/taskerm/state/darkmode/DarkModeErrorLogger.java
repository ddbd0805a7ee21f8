/*
 * Error callback for the dark mode setting listener. It logs the throwable under tag "M" with a
 * "DarkModeListener: " prefix, swallows it, and returns Unit.
 */
package com.fenvolia.taskerm.state.darkmode;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import net.ixletro.android.taskerm.Logger;

final class DarkModeErrorLogger extends Lambda<Unit> implements Function1<Throwable, Unit> {
    /**
     * Stateless, so StateMonitorDarkMode passes this shared instance.
     */
    public static final DarkModeErrorLogger INSTANCE = new DarkModeErrorLogger();

    DarkModeErrorLogger() {
        // Arity 1 matches Function1, which takes the Throwable.
        super(1);
    }

    @Override
    public Unit invoke(Throwable th) {
        logError(th);
        return Unit.INSTANCE;
    }

    public final void logError(Throwable th) {
        Intrinsics.checkParameterIsNotNull(th, "throwable");
        Logger.log("M", "DarkModeListener: " + th);
    }
}
