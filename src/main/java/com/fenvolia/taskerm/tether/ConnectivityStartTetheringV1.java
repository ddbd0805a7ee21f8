/*
 * Turns a Context into a start-tethering request aimed at ConnectivityManager. The mode-one
 * defaults supply the mode, receiver creation and the tether call. The connectivity start helper
 * supplies the argument array, method lookup, method name and enabled check. The Context is the
 * only state kept, so every value is rebuilt on each call by static helpers that read back through
 * this instance's interfaces.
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

final class ConnectivityStartTetheringV1 implements ModeOneTetherDoer, StartTetheringConnectivityApi {
    private final Context context;

    public ConnectivityStartTetheringV1(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return this.context;
    }


    @Override
    public ResultReceiver createResultReceiver(SingleSubject<Result> receiver) {
        return ModeOneTetherDoerDefaults.createReceiver(this, receiver);
    }


    @Override
    public Result tether() throws IOException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        return ModeOneTetherDoerDefaults.tether(this);
    }

    /**
     * Can throw IOException because the array includes a start callback made by
     * TetherHelper.createStartCallback, which is declared to throw it.
     */
    @Override
    public Object[] buildArgs(SingleSubject<Result> receiver) throws IOException {
        return StartTetheringConnectivityHelper.buildArgs(this, receiver);
    }

    @Override
    public int getMode() {
        return ModeOneTetherDoerDefaults.getMode(this);
    }

    @Override
    public boolean isEnabled() {
        return StartTetheringConnectivityHelper.isEnabled(this);
    }

    @Override
    public Method getTetherMethod() throws NoSuchMethodException {
        return StartTetheringConnectivityHelper.getTetherMethod(this);
    }

    /**
     * Returns the ConnectivityManager, so the object matches the class that getTetherMethod
     * searches for the method.
     */
    @Override
    public Object getManager() {
        return getConnectivityManager();
    }

    @Override
    public String getMethodName() {
        return StartTetheringConnectivityHelper.getMethodName(this);
    }

    public ConnectivityManager getConnectivityManager() {
        return StartTetheringConnectivityHelper.getConnectivityManager(this);
    }
}
