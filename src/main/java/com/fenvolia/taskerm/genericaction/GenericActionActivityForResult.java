/*
 * Launches another activity for result from inside the runner activity and turns the reply into a
 * Single<Result>. execute starts that activity with request code 12 and returns a chain that waits
 * on a per-instance SingleSubject. onActivityResult later feeds that subject with the reply intent
 * or an error, and getResult maps the intent to the final Result. Subclasses supply the intent and
 * can judge the reply in checkResultSpecific. Errors from the subject or from getResult become
 * MessageError values rather than Single errors.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.subjects.SingleSubject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;

import java.util.UUID;

public abstract class GenericActionActivityForResult extends GenericActionActivity {
    static final KProperty[] PROPERTIES;
    /**
     * A SingleSubject takes only its first success or error, so one instance can report a single
     * result.
     */
    private final Lazy publisherLazy = LazyKt.lazy(PublisherFactory.INSTANCE);

    public GenericActionActivityForResult() {
        super(UUID.randomUUID().toString());
    }

    public GenericActionActivityForResult(String id) {
        super(id);
    }

    @Override
    public Class<ActivityGenericActionForResult> getRunnerClass() {
        return ActivityGenericActionForResult.class;
    }

    public String getErrorOnResultNotOk() {
        return "Result not OK";
    }

    /**
     * Returning null leaves the decision to the result code in onActivityResult; a non-null value
     * overrides it.
     */
    protected Result checkResultSpecific(Activity activity, int i, int i2, Intent intent) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        return null;
    }

    public Single<Result> getResult(Context context, Intent intent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        Single<Result> single = Single.just(new SuccessResult());
        Intrinsics.checkExpressionValueIsNotNull(single, "Single.just(SimpleResultSuccess())");
        return single;
    }

    public abstract Single<Intent> getIntentToStartForResult(Activity activity);

    /**
     * errorGetter is invoked only when z is true, so the message is built only for a failure.
     */
    protected final Result getSimpleResultErrorIf(boolean z, Function0<String> errorGetter) {
        Intrinsics.checkParameterIsNotNull(errorGetter, "errorGetter");
        if (z) {
            return (Result) new MessageError((String) errorGetter.invoke());
        }
        return (Result) new SuccessResult();
    }

    protected void startForResult(Activity activity) throws IntentSender.SendIntentException {
        Intrinsics.checkParameterIsNotNull(activity, "context");
        // blockingGet waits on the calling thread for the intent Single; request code 12 is the
        // one onActivityResult accepts.
        activity.startActivityForResult((Intent) getIntentToStartForResult(activity).blockingGet(), 12);
    }

    @Override
    public Single<Result> execute$app_marketNoTrialRelease(ActivityGenericAction activityGenericAction) {
        Intrinsics.checkParameterIsNotNull(activityGenericAction, "context");
        // A failure while launching returns Single.error directly. It does not go through
        // ErrorResultMapper, so the caller sees an error, not a MessageError result.
        try {
            startForResult((Activity) activityGenericAction);
        } catch (Throwable throwable) {
            Single<Result> error = Single.error(throwable);
            Intrinsics.checkExpressionValueIsNotNull(error, "Single.error(t)");
            return error;
        }
        // Nothing is emitted until onActivityResult completes the publisher; the reply intent then
        // goes through getResult.
        Single single = getPublisher().flatMap(new Function() {
            @Override
            public Object apply(Object o) {
                return resultFor((Intent) o);
            }

            public final Single resultFor(Intent it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                return GenericActionActivityForResult.this.getResult((Context) activityGenericAction, it);
            }
        }).onErrorResumeNext((Function) ErrorResultMapper.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(single, "publisher.flatMap { getR\u2026or(it))\n                }");
        return single;
    }

    @Override
    public void onActivityResult(Activity activity, int i, int i2, Intent intent) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // only results for the request started in startForResult
        if (i != 12) {
            return;
        }
        // With a null check result, result code -1 (RESULT_OK) publishes the intent, or an empty
        // one. Any other code, such as 0, publishes an error carrying getErrorOnResultNotOk. A
        // MessageError publishes an error with its message. A GenericResult publishes the intent
        // when isSuccess is true and an error with its toString otherwise. Any other non-null
        // result publishes the intent whatever the result code.
        Result checkResultSpecific = checkResultSpecific(activity, i, i2, intent);
        if (checkResultSpecific != null) {
            if (intent == null) {
                // getResult rejects a null intent, so an empty Intent is published when the reply
                // has no data.
                intent = new Intent();
            }
            SingleSubject<Intent> publisher;
            if (checkResultSpecific instanceof MessageError) {
                publisher = getPublisher();
                Intrinsics.checkExpressionValueIsNotNull(publisher, "publisher");
                RxUtils.sendError(publisher, (Throwable) new RuntimeException(((MessageError) checkResultSpecific).getMessage()));
            } else if (checkResultSpecific instanceof GenericResult) {
                if (checkResultSpecific.isSuccess()) {
                    getPublisher().onSuccess(intent);
                } else {
                    publisher = getPublisher();
                    Intrinsics.checkExpressionValueIsNotNull(publisher, "publisher");
                    RxUtils.sendError(publisher, (Throwable) new RuntimeException(checkResultSpecific.toString()));
                }
            } else {
                getPublisher().onSuccess(intent);
            }
        } else if (i2 == -1) {
            getPublisher().onSuccess(intent == null ? new Intent() : intent);
        } else {
            SingleSubject<Intent> publisher = getPublisher();
            Intrinsics.checkExpressionValueIsNotNull(publisher, "publisher");
            RxUtils.sendError(publisher, (Throwable) new RuntimeException(getErrorOnResultNotOk()));
        }
    }

    private final SingleSubject<Intent> getPublisher() {
        Lazy lazy = this.publisherLazy;
        KProperty property = PROPERTIES[0];
        return (SingleSubject) lazy.getValue();
    }
    static {
        PropertyReference1Impl publisherProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(GenericActionActivityForResult.class), "publisher", "getPublisher()Lio/reactivex/subjects/SingleSubject;");
        PROPERTIES = new KProperty[]{Reflection.property1(publisherProperty)};
    }
}
