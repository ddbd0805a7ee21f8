package com.fenvolia.taskerm.notification;

import b.f.b.k;

import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.util.SuccessResult;

final class GenericActionShowDeviceOwnerHelpMapper<T, R> implements a.a.d.f<T, R> {
    public static final GenericActionShowDeviceOwnerHelpMapper INSTANCE = new GenericActionShowDeviceOwnerHelpMapper<>();

    GenericActionShowDeviceOwnerHelpMapper() {
    }

    @Override
    public Object apply(Object o) {
        return mapToResult((DialogMessage) o);
    }

    /**
     * Ignores the dialog's outcome and always reports success.
     */
    public final SuccessResult mapToResult(DialogMessage it) {
        k.b(it, "it");
        return new SuccessResult();
    }
}
