/*
 * Map from package name to throttle seconds, kept as a HashMap so it can be serialized to JSON. It
 * also holds a process-wide registry of throttling pipelines keyed by interval. getPublisher
 * returns one PublishSubject per seconds value; intents pushed into it are throttled separately
 * for each "pkg" extra, and each intent that passes is logged and handed to the handle callback.
 */
package com.fenvolia.taskerm.function;

import android.content.Intent;
import android.util.SparseArray;

import com.google.android.gms.common.annotation.KeepName;
import com.fenvolia.taskerm.rx.RxUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.Logger;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

@KeepName
public final class ThrottledNotifications extends HashMap<String, Integer> {
    /**
     * Static, so it is shared by every map instance and caller; access goes through the
     * synchronized getPublisher on the single Companion instance.
     */
    private static final SparseArray<PublishSubject<Intent>> publishers = new SparseArray<>();

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        private static void publishers$annotations() {}

        /**
         * Only the first call for a given seconds value subscribes its handle. Later calls with
         * the same seconds get the existing subject back, and their handle is ignored. Different
         * seconds values get independent pipelines.
         */
        public final synchronized PublishSubject<Intent> getPublisher(int seconds, Function1<? super Intent, Unit> handle) {
            Intrinsics.checkParameterIsNotNull(handle, "handle");
            PublishSubject<Intent> publisher = ThrottledNotifications.publishers.get(seconds);
            if (publisher != null) return publisher;
            publisher = PublishSubject.create();
            Intrinsics.checkExpressionValueIsNotNull(publisher, "it");
            RxUtils.throttleByKey(publisher, seconds, TimeUnit.SECONDS,
                    intent -> intent.getStringExtra("pkg")).subscribe(new Consumer<Intent>() {
                @Override
                public final void accept(Intent intent) {
                    Intrinsics.checkParameterIsNotNull(intent, "intent");
                    Logger.log("ThrottledNotifications", "Sending throttled notification for " + intent.getStringExtra("pkg"));
                    handle.invoke(intent);
                }
            });
            // The subject is stored only after its subscription is in place, so any later caller
            // reuses a pipeline that is already wired to a handler.
            ThrottledNotifications.publishers.put(seconds, publisher);
            Intrinsics.checkExpressionValueIsNotNull(publisher, "PublishSubject.create<In…ishers.put(seconds, it) }");
            return publisher;
        }
    }


}
