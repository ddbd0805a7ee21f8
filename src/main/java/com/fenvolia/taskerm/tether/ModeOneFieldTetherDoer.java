/*
 * A tether doer that combines mode 1 with the int-based stop-tethering API.
 * ModeOneTetherDoerDefaults supplies receiver creation, the tether run and the mode.
 * StopTetheringIntHelper supplies the tether method, its name, the manager, the call arguments and
 * the enabled flag, and each call passes in this doer. The shared tether run asks for the method,
 * the manager and the arguments in that order, invokes the call, and waits for the receiver's
 * result only when isEnabled is true. The only state it holds is the Context.
 */
package com.fenvolia.taskerm.tether;

import android.content.Context;
import android.os.ResultReceiver;

import com.fenvolia.taskerm.util.Result;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class ModeOneFieldTetherDoer implements ModeOneTetherDoer, StopTetheringIntApi {
    private final Context context;

    public ModeOneFieldTetherDoer(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");

        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public ResultReceiver createResultReceiver(io.reactivex.subjects.SingleSubject<Result> subject) {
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
        return StopTetheringIntHelper.buildArgs(this, subject);
    }

    @Override
    public int getMode() {
        return ModeOneTetherDoerDefaults.getMode(this);
    }

    @Override
    public boolean isEnabled() {
        return StopTetheringIntHelper.isEnabled(this);
    }

    @Override
    public Method getTetherMethod() throws NoSuchMethodException {
        return StopTetheringIntHelper.getTetherMethod(this);
    }

    @Override
    public Object getManager() throws IllegalAccessException, NoSuchFieldException {
        return StopTetheringIntHelper.getManager(this);
    }

    @Override
    public String getMethodName() {
        return StopTetheringIntHelper.getMethodName(this);
    }
}
