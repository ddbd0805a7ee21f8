/*
 * Hosts a generic action inside an activity. onCreate applies window flags carried in the start
 * intent and lets the lazily built ActivityGenericActionHandler, made from this activity and its
 * intent, react. It then hands FinishAction to RxUtils.runInBackground, which runs the handler and
 * finishes the activity once run() returns. The activity's lifecycle and result callbacks are
 * forwarded to the same handler. onDestroy completes a subject, so finishAndAwaitDestroy gives
 * callers a Completable that ends when the activity is destroyed.
 */
package com.fenvolia.taskerm.genericaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import io.reactivex.Completable;
import io.reactivex.subjects.CompletableSubject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.TaskerExtensions;

public class ActivityGenericAction extends Activity {
    static final KProperty[] PROPERTIES;
    /**
     * A CompletableSubject keeps its completion, so a subscriber that arrives after onDestroy
     * still completes at once.
     */
    private final Lazy subjectDestroyedLazy = LazyKt.lazy(SubjectFactory.INSTANCE);
    private class HelperInit extends Lambda<ActivityGenericActionHandler<GenericActionActivity>> implements Function0<ActivityGenericActionHandler<GenericActionActivity>> {
        @Override
        public ActivityGenericActionHandler<GenericActionActivity> invoke() {
            return createHelper();
        }

        public final ActivityGenericActionHandler<GenericActionActivity> createHelper() {
            ActivityGenericAction activityGenericAction = ActivityGenericAction.this;
            Intent intent = ActivityGenericAction.this.getIntent();
            return new ActivityGenericActionHandler<GenericActionActivity>(activityGenericAction, intent);
        }
        HelperInit() {
            super(0);
        }
    }
    /**
     * Built on first use, from the intent getIntent() returns at that moment.
     */
    private final Lazy helperGenericActionLazy = LazyKt.lazy(new HelperInit());

    /**
     * Static accessor that FinishAction uses to reach the private handler getter.
     */
    public static final ActivityGenericActionHandler getHelper(ActivityGenericAction activityGenericAction) {
        return activityGenericAction.getHelperGenericAction();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        // FLAG_LAYOUT_NO_LIMITS
        window.setFlags(512, 512);
        Intent intent = getIntent();
        Bundle extras;
        // A missing intent or missing extras leaves windowFlags null, and no extra flags are
        // added. Otherwise the extra is cast to Integer[], matching how
        // GenericActionActivity.modifyIntent stores it.
        Integer[] windowFlags = (intent == null || (extras = intent.getExtras()) == null) ? null : (Integer[]) extras.get(NotificationActionTracker.getWindowFlagsExtra());
        if (windowFlags != null) {
            // Each flag is OR-ed in with addFlags, so the flags add to the layout flag set above
            // rather than replacing it.
            for (Integer flag : windowFlags) {
                window.addFlags(((Number) flag).intValue());
            }
        }
        // The handler sees onCreate before the background run is scheduled.
        getHelperGenericAction().onCreate(this);
        RxUtils.runInBackground(new FinishAction());
    }


    /**
     * Scheduled from onCreate through RxUtils.runInBackground; it ties the activity's lifetime to
     * the handler's run.
     */
    class FinishAction extends Lambda<Unit> implements Function0<Unit> {
        @Override
        public Unit invoke() {
            finishAfterDestroy();
            return Unit.INSTANCE;
        }

        public final void finishAfterDestroy() {
            // The finish is posted only after run() returns, so the activity stays open for the
            // whole run. If run() throws, the finish is never posted.
            getHelper(ActivityGenericAction.this).run();
            class FinishRunnable extends Lambda<Unit> implements Function0<Unit> {
                @Override
                public Unit invoke() {
                    finish();
                    return Unit.INSTANCE;
                }

                public final void finish() {
                    ActivityGenericAction.this.finish();
                }
                FinishRunnable() {
                    super(0);
                }
            }
            // The null delay makes runDelayed post with no delay.
            TaskerExtensions.runDelayed(null, new FinishRunnable()::invoke);
        }
        FinishAction() {
            super(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getHelperGenericAction().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] permissions, int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
        getHelperGenericAction().onRequestPermissionsResult(this, i, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getHelperGenericAction().onResume(this);
    }

    @Override
    protected void onPause() {
        // The handler is told of pause and stop before the framework's own handling, while resume
        // reaches it only after super.onResume.
        getHelperGenericAction().onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        getHelperGenericAction().onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Completes after super.onDestroy, which releases any finishAndAwaitDestroy subscriber.
        getSubjectDestroyed().onComplete();
    }

    /**
     * Requests finish and returns the destroy subject. The Completable completes when onDestroy
     * runs, even if it is subscribed afterwards.
     */
    public final Completable finishAndAwaitDestroy() {
        finish();
        CompletableSubject subject = getSubjectDestroyed();
        Intrinsics.checkExpressionValueIsNotNull(subject, "subjectDestroyed");
        return (Completable) subject;
    }

    private final CompletableSubject getSubjectDestroyed() {
        Lazy lazy = this.subjectDestroyedLazy;
        KProperty property = PROPERTIES[0];
        return (CompletableSubject) lazy.getValue();
    }

    private final ActivityGenericActionHandler<GenericActionActivity> getHelperGenericAction() {
        Lazy lazy = this.helperGenericActionLazy;
        KProperty property = PROPERTIES[1];
        return (ActivityGenericActionHandler) lazy.getValue();
    }
    static {
        PropertyReference1Impl subjectDestroyedProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ActivityGenericAction.class), "subjectDestroyed", "getSubjectDestroyed()Lio/reactivex/subjects/CompletableSubject;");
        PropertyReference1Impl helperGenericActionProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ActivityGenericAction.class), "helperGenericAction", "getHelperGenericAction()Lcom/fenvolia/taskerm/genericaction/ActivityGenericActionHandler;");
        KProperty[] properties = new KProperty[2];
        properties[0] = Reflection.property1(subjectDestroyedProperty);
        properties[1] = Reflection.property1(helperGenericActionProperty);
        PROPERTIES = properties;
    }
}
