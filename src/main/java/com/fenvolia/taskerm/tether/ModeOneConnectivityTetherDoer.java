/*
 * A tether doer that pairs mode 1 with the connectivity-manager variant of the stop-tethering API.
 * Every member forwards to a static helper. ModeOneTetherDoerDefaults supplies receiver creation,
 * the tether run and the mode value 1. StopTetheringConnectivityHelper supplies the tether method,
 * its name, the call arguments and the enabled flag. TetherDoerDefaults.tether asks for the
 * method, the manager and the arguments in that order, invokes the method, and then waits on the
 * subject only if isEnabled is true. The only state is the Context passed to the constructor.
 */
package com.fenvolia.taskerm.tether;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.ResultReceiver;

import com.fenvolia.taskerm.util.Result;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class ModeOneConnectivityTetherDoer implements ModeOneTetherDoer, StopTetheringConnectivityApi {
    private final Context context;

    public ModeOneConnectivityTetherDoer(Context context) {
        // A null context is rejected here with an exception naming the parameter, so it cannot
        // fail later inside a helper.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");

        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public ResultReceiver createResultReceiver(io.reactivex.subjects.SingleSubject<Result> subject) {
        // The subject is the SingleSubject that the tether run later blocks on, so the receiver
        // must complete this same instance.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(subject, "receiver$0");
        return ModeOneTetherDoerDefaults.createReceiver(this, subject);
    }

    @Override
    public Result tether() throws IOException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        return ModeOneTetherDoerDefaults.tether(this);
    }

    @Override
    public Object[] buildArgs(io.reactivex.subjects.SingleSubject<Result> subject) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(subject, "receiver$0");
        return StopTetheringConnectivityHelper.buildArgs(this, subject);
    }

    @Override
    public int getMode() {
        return ModeOneTetherDoerDefaults.getMode(this);
    }

    @Override
    public boolean isEnabled() {
        return StopTetheringConnectivityHelper.isEnabled(this);
    }

    @Override
    public Method getTetherMethod() throws NoSuchMethodException {
        return StopTetheringConnectivityHelper.getTetherMethod(this);
    }

    @Override
    public Object getManager() {
        // The manager is the ConnectivityManager from getConnectivityManager, which is why this
        // override declares no checked exceptions, unlike getManager in the other doers.
        return getConnectivityManager();
    }

    @Override
    public String getMethodName() {
        return StopTetheringConnectivityHelper.getMethodName(this);
    }

    public ConnectivityManager getConnectivityManager() {
        return StopTetheringConnectivityHelper.getConnectivityManager(this);
    }
}
