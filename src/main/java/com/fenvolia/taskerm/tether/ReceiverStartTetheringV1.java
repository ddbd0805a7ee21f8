/*
 * Turns a Context into a start-tethering request on the IConnectivityManager class taking an int,
 * a ResultReceiver and a boolean. The mode-one defaults supply the mode, receiver creation and the
 * tether call. The receiver helper supplies arguments, method lookup, name and enabled check. The
 * manager is the tether service that TetherHelper fetches from the stored Context, the only state
 * held.
 */
package com.fenvolia.taskerm.tether;

import io.reactivex.subjects.SingleSubject;

import android.content.Context;
import android.os.ResultReceiver;

import com.fenvolia.taskerm.util.Result;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class ReceiverStartTetheringV1 implements ModeOneTetherDoer, StartTetheringReceiverApi {
    private final Context context;

    public ReceiverStartTetheringV1(Context context) {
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
     * Each call creates a new ResultReceiver through createResultReceiver, so results from this
     * request flow into the given subject's receiver.
     */
    @Override
    public Object[] buildArgs(SingleSubject<Result> receiver) {
        return StartTetheringReceiverHelper.buildArgs(this, receiver);
    }

    @Override
    public int getMode() {
        return ModeOneTetherDoerDefaults.getMode(this);
    }

    @Override
    public boolean isEnabled() {
        return StartTetheringReceiverHelper.isEnabled(this);
    }

    @Override
    public Method getTetherMethod() throws NoSuchMethodException {
        return StartTetheringReceiverHelper.getTetherMethod(this);
    }

    @Override
    public Object getManager() throws IllegalAccessException, NoSuchFieldException {
        return StartTetheringReceiverHelper.getManager(this);
    }

    @Override
    public String getMethodName() {
        return StartTetheringReceiverHelper.getMethodName(this);
    }
}
