/*
 * Turns NFC handling on or off as one background task. It first stores the setting through
 * SettingsUtils, then enables or disables the ActivityNFCTag component and blocks until that
 * finishes. Because both steps run in order inside one task, the component changes only after the
 * setting is written. If either step throws, the returned Completable carries that failure.
 */
package com.fenvolia.taskerm.nfc;

import android.content.Context;

import io.reactivex.Completable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.settings.SettingsUtils;
import com.fenvolia.taskerm.util.ContextUtils;

public final class NfcUtils {
    public static final Completable setNfcEnabled(final Context context, final boolean enable) {
        Intrinsics.checkParameterIsNotNull(context, "receiver$0");
        return RxUtils.runCompletableInBackground((Function0) (new Function0() {
            @Override
            public Object invoke() {
                this.perform();
                return Unit.INSTANCE;
            }

            public final void perform() {
                SettingsUtils.setNfcDisableAll(context, enable);
                ContextUtils.enableActivity(context, ActivityNFCTag.class, enable).blockingAwait();
            }
        }));
    }
}
