/*
 * A tether doer that combines mode 1 with the package-based stop-tethering API.
 * ModeOneTetherDoerDefaults supplies receiver creation, the tether run and the mode value 1.
 * StopTetheringPackageHelper supplies the tether method, its name, the manager, the call arguments
 * and the enabled flag. TetherDoerDefaults.tether fetches the method, the manager and the
 * arguments in that order and invokes the method on the manager. The only state it holds is the
 * Context passed at construction.
 */
package com.fenvolia.taskerm.tether;

import android.content.Context;
import android.os.ResultReceiver;

import com.fenvolia.taskerm.util.Result;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class ModeOneMethodTetherDoer implements ModeOneTetherDoer, StopTetheringPackageApi {
    private final Context context;

    public ModeOneMethodTetherDoer(Context context) {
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
        // Any exception thrown here ends this doer's attempt. TetherDoerList then tries the next
        // doer, unless the cause is a SecurityException that mentions TETHER_PRIVILEGED, which
        // stops the search.
        return ModeOneTetherDoerDefaults.tether(this);
    }

    @Override
    public Object[] buildArgs(io.reactivex.subjects.SingleSubject<Result> subject) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(subject, "receiver$0");
        return StopTetheringPackageHelper.buildArgs(this, subject);
    }

    @Override
    public int getMode() {
        return ModeOneTetherDoerDefaults.getMode(this);
    }

    @Override
    public boolean isEnabled() {
        return StopTetheringPackageHelper.isEnabled(this);
    }

    @Override
    public Method getTetherMethod() throws NoSuchMethodException {
        return StopTetheringPackageHelper.getTetherMethod(this);
    }

    @Override
    public Object getManager() throws IllegalAccessException, NoSuchFieldException {
        return StopTetheringPackageHelper.getManager(this);
    }

    @Override
    public String getMethodName() {
        return StopTetheringPackageHelper.getMethodName(this);
    }
}
