/*
 * Shared RxJava error consumer for SecureSettingObservable reads: it casts each item to Throwable
 * and logs it as a warning, with its message, under the CustomSettingListener tag.
 */
package com.fenvolia.taskerm.securesettings;

import io.reactivex.functions.Consumer;

import net.ixletro.android.taskerm.Logger;

final class SecureSettingObserverErrorLogger<T> implements Consumer {
    public static final SecureSettingObserverErrorLogger INSTANCE = new SecureSettingObserverErrorLogger();

    public final void logError(Throwable it) {
        Logger.logWarningException("CustomSettingListener", it.getMessage(), it);
    }

    @Override
    public void accept(Object obj) {
        logError((Throwable) obj);
    }
}
