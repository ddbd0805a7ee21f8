/*
 * Turns a Context into a start-tethering request with a package-name parameter on the
 * IConnectivityManager class, like ReceiverStartTetheringPackage but backed by the mode-zero
 * defaults for mode, receiver creation and the tether call. The receiver-package helper builds the
 * argument array, looks up the method, fetches the tether service as manager and supplies the name
 * and enabled check. Only the Context is stored.
 */
package com.fenvolia.taskerm.tether;

import io.reactivex.subjects.SingleSubject;

import android.content.Context;
import android.os.ResultReceiver;

import com.fenvolia.taskerm.util.Result;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class ReceiverStartTetheringPackageV2 implements ModeZeroTetherDoer, StartTetheringReceiverPackageApi {
    private final Context context;

    public ReceiverStartTetheringPackageV2(Context context) {
        this.context = context;
    }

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
     * Creates a new ResultReceiver per call via this class's mode-zero receiver creation, then
     * appends true and the package name.
     */
    @Override
    public Object[] buildArgs(SingleSubject<Result> receiver) {
        return StartTetheringReceiverPackageHelper.buildArgs(this, receiver);
    }

    @Override
    public int getMode() {
        return ModeZeroTetherDoerDefaults.getMode(this);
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
