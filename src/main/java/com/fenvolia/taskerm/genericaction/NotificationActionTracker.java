/*
 * Keeps a process-wide registry of SingleSubject objects, keyed by action id, one for each running
 * action. beginAction registers a subject and returns it as the Single a caller waits on. Later,
 * completeAction or failAction looks up the id, removes the entry and emits success or error to
 * that subject. When the id is not registered, neither of them emits anything. The registry object
 * is created lazily on its first access through InProgressActionsFactory.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.MessageError;

public final class NotificationActionTracker {
    static final KProperty[] $$delegatedProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinPackage(NotificationActionTracker.class, "app_marketNoTrialRelease"), "notificationActionsInProgress", "getNotificationActionsInProgress()Lcom/fenvolia/taskerm/genericaction/GenericActionsInProgress;"))};

    /**
     * LazyKt.lazy without a thread-safety mode is synchronized, so concurrent first accesses share
     * one registry.
     */
    private static final Lazy inProgressLazy = LazyKt.lazy((Function0) InProgressActionsFactory.INSTANCE);

    /**
     * Returns a MessageError wrapping error whether or not an action with that id was registered.
     */
    public static final Result failAction(String id, Throwable error) {
        return failInProgress(id, error);
    }

    public static final void completeAction(GenericAction genericAction, Result result) {
        completeInProgress(genericAction, result);
    }

    private static final void completeInProgress(GenericAction<?> genericAction, Result result) {
        final class CompleteCallback extends Lambda implements Function1 {
            public final void complete(SingleSubject<Result> subject) {
                Intrinsics.checkParameterIsNotNull(subject, "it");
                // After a SingleSubject has terminated, a later onSuccess is ignored.
                subject.onSuccess(result);
            }

            CompleteCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object value) {
                complete((SingleSubject) value);
                return Unit.INSTANCE;
            }
        }
        withInProgress(genericAction.getId$app_marketNoTrialRelease(), (Function1) new CompleteCallback());
    }

    public static final Single<Result> beginAction(GenericAction<?> genericAction, ConflictResolution conflictResolution) {
        Intrinsics.checkParameterIsNotNull(genericAction, "notificationAction");
        Intrinsics.checkParameterIsNotNull(conflictResolution, "conflictResolution");
        String id = genericAction.getId$app_marketNoTrialRelease();
        // If the id is already registered, StopExistingResolution completes the old subject with a
        // MessageError and lets the put below replace it. SkipNewResolution returns at once and
        // leaves the old entry in place. Any other ConflictResolution leaves the old subject
        // alone, and the put simply overwrites its map entry.
        SingleSubject existing = (SingleSubject) inProgressActions().get(id);
        if (existing != null) {
            if (conflictResolution instanceof StopExistingResolution) {
                existing.onSuccess(new MessageError(new StringBuilder().append("Another action with the same id already exists. ").append("Stopping existing action.").toString()));
            } else if (conflictResolution instanceof SkipNewResolution) {
                // The skip case succeeds with a MessageError value rather than signalling an
                // error, so subscribers must inspect the Result.
                Single skipped = Single.just(new MessageError(new StringBuilder().append("Another action with the same id already exists. ").append("Not executing new task.").toString()));
                Intrinsics.checkExpressionValueIsNotNull(skipped, "Single.just(SimpleResult…ot executing new task.\"))");
                return skipped;
            }
        }
        // The subject is stored before it is returned, so a completion can reach it even before
        // anyone subscribes. SingleSubject caches its outcome for late subscribers.
        SingleSubject<Result> subject = SingleSubject.create();
        inProgressActions().put(id, subject);
        Intrinsics.checkExpressionValueIsNotNull(subject, "SingleSubject.create<Sim…rogress.put(id, it)\n    }");
        return subject;
    }

    private static final GenericActionsInProgress inProgressActions() {
        Lazy lazy = inProgressLazy;
        KProperty property = $$delegatedProperties[0];
        return (GenericActionsInProgress) lazy.getValue();
    }

    private static final void withInProgress(String id, Function1<? super SingleSubject<Result>, Unit> block) {
        // The entry is removed before block runs, so a second completion for the same id finds
        // nothing. A beginAction made inside the callback is also not erased afterwards.
        SingleSubject subject = (SingleSubject) inProgressActions().get(id);
        if (subject != null) {
            Intrinsics.checkExpressionValueIsNotNull(subject, "notificationActionsInProgress.get(id) ?: return");
            inProgressActions().remove(id);
            ((Function1) block).invoke(subject);
        }
    }

    private static final Result failInProgress(String id, Throwable error) {
        final class FailCallback extends Lambda implements Function1 {
            public final void fail(SingleSubject<Result> subject) {
                Intrinsics.checkParameterIsNotNull(subject, "it");
                // onError makes the Single returned by beginAction fail with this throwable.
                subject.onError(error);
            }

            FailCallback() {
                super(1);
            }

            @Override
            public Object invoke(Object value) {
                fail((SingleSubject) value);
                return Unit.INSTANCE;
            }
        }
        withInProgress(id, (Function1) new FailCallback());
        return new MessageError(error);
    }

    /**
     * Returns a fixed Intent extra key string; it plays no part in the registry.
     */
    public static final String getWindowFlagsExtra() {
        return "EXTRA_ACTIVITY_GENERIC_ACTION_WINDOW_FLAGS";
    }
}
