/*
 * Turns a Context into a start-tethering request whose method also takes a package name, looked up
 * on the IConnectivityManager class from TetherHelper. The mode-one defaults supply the mode,
 * receiver creation and the tether call. The receiver-package helper supplies arguments, method,
 * manager, name and enabled check. Only the Context is kept, and the helper reads it back for the
 * tether service and the package name.
 */
package com.fenvolia.taskerm.tether;

import io.reactivex.subjects.SingleSubject;

import android.content.Context;
import android.os.ResultReceiver;

import com.fenvolia.taskerm.util.Result;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class ReceiverStartTetheringPackage implements ModeOneTetherDoer, StartTetheringReceiverPackageApi {
    private final Context context;

    public ReceiverStartTetheringPackage(Context context) {
        this.context = context;
    }

    /**
     * Fulfils TetherApi.getContext despite lacking an override annotation; getManager and
     * buildArgs both depend on it through the helper.
     */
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
     * Each call makes a new ResultReceiver through createResultReceiver and places it second, with
     * the package name last.
     */
    @Override
    public Object[] buildArgs(SingleSubject<Result> receiver) {
        return StartTetheringReceiverPackageHelper.buildArgs(this, receiver);
    }

    @Override
    public int getMode() {
        return ModeOneTetherDoerDefaults.getMode(this);
    }

    @Override
    public boolean isEnabled() {
        return StartTetheringReceiverPackageHelper.isEnabled(this);
    }

    @Override
    public Method getTetherMethod() throws NoSuchMethodException {
        return StartTetheringReceiverPackageHelper.getTetherMethod(this);
    }

    @Override
    public Object getManager() throws IllegalAccessException, NoSuchFieldException {
        return StartTetheringReceiverPackageHelper.getManager(this);
    }

    @Override
    public String getMethodName() {
        return StartTetheringReceiverPackageHelper.getMethodName(this);
    }
}
