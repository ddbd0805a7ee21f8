/*
 * Shared RxJava error consumer for SettingObserver reads: each item is cast to Throwable and
 * logged as a warning, with its message, under the CustomSettingListener tag.
 */
package com.fenvolia.taskerm.securesettings;

import io.reactivex.functions.Consumer;

import net.ixletro.android.taskerm.Logger;

final class SettingObserverErrorLogger<T> implements Consumer {
    public static final SettingObserverErrorLogger INSTANCE = new SettingObserverErrorLogger();

    public final void logError(Throwable it) {
        Logger.logWarningException("CustomSettingListener", it.getMessage(), it);
    }

    @Override
    public void accept(Object obj) {
        logError((Throwable) obj);
    }
}
