/*
 * Turns a Context into a stop-tethering request on ConnectivityManager. The mode-zero defaults
 * supply the mode, receiver creation and the tether call. The connectivity stop helper supplies
 * arguments, method lookup, name and enabled check. Only the Context is stored, and the helpers
 * derive everything else per call through this instance.
 */
package com.fenvolia.taskerm.tether;

import io.reactivex.subjects.SingleSubject;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.ResultReceiver;

import com.fenvolia.taskerm.util.Result;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class ConnectivityStopTetheringV1 implements ModeZeroTetherDoer, StopTetheringConnectivityApi {
    private final Context context;

    public ConnectivityStopTetheringV1(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public ResultReceiver createResultReceiver(SingleSubject<Result> receiver) {
        return ModeZeroTetherDoerDefaults.createReceiver(this, receiver);
    }

    @Override
    public Result tether() throws IOException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        return ModeZeroTetherDoerDefaults.tether(this);
    }

    /**
     * The subject is accepted to satisfy the interface, but the array holds only the mode,
     * matching the single int parameter of the looked-up method.
     */
    @Override
    public Object[] buildArgs(SingleSubject<Result> receiver) {
        return StopTetheringConnectivityHelper.buildArgs(this, receiver);
    }

    @Override
    public int getMode() {
        return ModeZeroTetherDoerDefaults.getMode(this);
    }

    /**
     * Unlike the start classes, this result comes from the tether availability check instead of
     * being fixed at true.
     */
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
