/*
 * Builds a fresh CameraDisableAction for each Context it is called with. It is a Kotlin
 * one-argument function object, shared through a single INSTANCE.
 */
package com.fenvolia.taskerm.action.appcontrol;

import android.content.Context;

import com.fenvolia.taskerm.deviceadmin.CameraDisableAction;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class CameraActionFactory extends Lambda<CameraDisableAction> implements Function1<Context, CameraDisableAction> {
    public static final CameraActionFactory INSTANCE = new CameraActionFactory();

    CameraActionFactory() {
        // Arity 1 matches the single Context parameter of invoke.
        super(1);
    }

    @Override
    public CameraDisableAction invoke(Context context) {
        return new CameraDisableAction(context);
    }
}
