/*
 * Turns a Context into a start-tethering request on the IConnectivityManager class, like
 * ReceiverStartTetheringV1 but relying on the mode-zero defaults for mode, receiver creation and
 * the tether call. The receiver helper builds the mode, ResultReceiver and true argument triple,
 * resolves the method and fetches the tether service as manager. Only the Context is stored.
 */
package com.fenvolia.taskerm.tether;

import io.reactivex.subjects.SingleSubject;

import android.content.Context;
import android.os.ResultReceiver;

import com.fenvolia.taskerm.util.Result;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class ReceiverStartTetheringV2 implements ModeZeroTetherDoer, StartTetheringReceiverApi {
    private final Context context;

    public ReceiverStartTetheringV2(Context context) {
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

    @Override
    public Object[] buildArgs(SingleSubject<Result> receiver) {
        return StartTetheringReceiverHelper.buildArgs(this, receiver);
    }

    @Override
    public int getMode() {
        return ModeZeroTetherDoerDefaults.getMode(this);
    }

    @Override
    public boolean isEnabled() {
        return StartTetheringReceiverHelper.isEnabled(this);
    }

    @Override
    public Method getTetherMethod() throws NoSuchMethodException {
        return StartTetheringReceiverHelper.getTetherMethod(this);
    }

    /**
     * Can throw the reflection exceptions declared here while TetherHelper fetches the tether
     * service from the Context.
     */
    @Override
    public Object getManager() throws IllegalAccessException, NoSuchFieldException {
        return StartTetheringReceiverHelper.getManager(this);
    }

    @Override
    public String getMethodName() {
        return StartTetheringReceiverHelper.getMethodName(this);
    }
}
