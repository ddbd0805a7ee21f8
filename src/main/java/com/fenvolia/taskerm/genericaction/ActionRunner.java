/*
 * Resolves a GenericAction carried in an Intent and runs it synchronously against a Context.
 * ActionLoader reads the "EXTRA_ID" string and the "EXTRA_GENERIC_ACTION" parcelable, stamps the
 * id on the action and wraps both in an ActionHolder. That holder sits in a lazy field that
 * getAction and run share. run() blocks on the action's execute Single and hands the Result to
 * NotificationActionTracker.completeAction, or on failure to failAction with the id; when no
 * action or id was loaded it returns a SuccessResult instead.
 */
package com.fenvolia.taskerm.genericaction;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;

public class ActionRunner<TContext extends Context, TAction extends GenericAction<TContext>> {
    private final TContext context;
    private final Intent intent;

    /**
     * Built on first access by ActionLoader; once a load succeeds the same holder serves both
     * getAction and run.
     */
    private final Lazy<ActionHolder<TAction>> gottenActionLazy = LazyKt.lazy(new ActionLoader());

    public ActionRunner(TContext context, Intent intent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
        this.intent = intent;
    }

    public final Intent getIntent() {
        return intent;
    }

    private final ActionHolder<TAction> getGottenAction() {
        return gottenActionLazy.getValue();
    }

    /**
     * Any failure while loading, including ActionNotFoundException, is swallowed here and reported
     * as a null action.
     */
    protected final TAction getAction() {
        try {
            ActionHolder<TAction> gottenAction2 = getGottenAction();
            if (gottenAction2 != null) {
                return gottenAction2.getAction();
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Carries the action id with the failure; the message can be null when the wrapped throwable
     * had none.
     */
    private static final class ActionNotFoundException extends RuntimeException {
        private final String actionId;
        private final String message;

        public ActionNotFoundException(String id, String message) {
            super(message);
            Intrinsics.checkParameterIsNotNull(id, "id");

            this.actionId = id;
            this.message = message;
        }
    }


    public static final class ActionHolder<TAction> {
        public ActionHolder(String id, TAction action) {
            Intrinsics.checkParameterIsNotNull(id, "id");

            this.id = id;
            this.action = action;
        }

        public final String getId() {
            return this.id;
        }

        public final TAction getAction() {
            return this.action;
        }

        private final String id;
        private final TAction action;
    }

    public final Result run() {
        // id is set only after the holder loads, so a load failure reaches the catch with id still
        // null and yields a SuccessResult.
        String id = null;
        Result result;
        try {
            ActionHolder<TAction> gottenAction2 = getGottenAction();
            if (gottenAction2 != null) {
                id = gottenAction2.getId();
                TAction action = gottenAction2.getAction();
                GenericAction genericActionExtra = action;
                // blockingGet holds the calling thread until the Single emits; an error from it is
                // rethrown into the catch below, where the known id turns it into
                // NotificationActionTracker.failAction.
                result = (Result) genericActionExtra.execute$app_marketNoTrialRelease(context).blockingGet();
                Intrinsics.checkExpressionValueIsNotNull(result, "result");
                NotificationActionTracker.completeAction(genericActionExtra, result);
            } else {
                // No Intent or no EXTRA_ID means nothing to run, which is reported as success.
                result = new SuccessResult();
            }
        } catch (Throwable throwable) {
            if (id == null) {
                result = new SuccessResult();
            } else {
                result = NotificationActionTracker.failAction(id, throwable);
            }
        }
        return result;
    }

    static final KProperty[] propertyDelegates = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ActionRunner.class), "gottenAction", "getGottenAction()Lcom/fenvolia/taskerm/genericaction/HelperGenericAction$Action;"))};

    private final class ActionLoader extends Lambda<ActionHolder<TAction>> implements Function0<ActionHolder<TAction>> {

        ActionLoader() {
            super(0);
        }

        @Override
        public ActionHolder<TAction> invoke() {
            return load();
        }

        public final ActionHolder<TAction> load() {
            try {
                Intent intent = ActionRunner.this.getIntent();
                // A null Intent or a missing EXTRA_ID yields a null holder, not an exception.
                if (intent == null) {
                    return null;
                }
                String id = ActionRunner.this.getIntent().getStringExtra("EXTRA_ID");
                if (id == null) {
                    return null;
                }
                try {
                    Intent intent2 = ActionRunner.this.getIntent();
                    Parcelable action = intent2.getParcelableExtra("EXTRA_GENERIC_ACTION");
                    if (action == null) {
                        // Thrown inside the inner try, so it is rewrapped below with the same id
                        // and this message.
                        throw new ActionNotFoundException(id, "Generic Action Not Found: " + id);
                    }
                    GenericAction genericActionExtra = (GenericAction) action;
                    // Stamps the Intent's id onto the action, replacing whatever id it was
                    // constructed with, such as the random UUID from GenericActionService.
                    genericActionExtra.setId$app_marketNoTrialRelease(id);

                    ActionHolder<TAction> holder = new ActionHolder<TAction>(id, (TAction) action);
                    return holder;

                } catch (Throwable throwable) {
                    // Every failure here, including a parcelable that is not a GenericAction,
                    // becomes an ActionNotFoundException carrying the id.
                    throw new ActionNotFoundException(id, throwable.getMessage());
                }
            } catch (Throwable e) {
                throw e;
            }
        }
    }
}
