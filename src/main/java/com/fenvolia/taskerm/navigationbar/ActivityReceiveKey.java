/*
 * Launched by an intent whose selector carries a category, this activity looks up the
 * NavigationBarTask stored for that category and starts one of its named tasks through
 * ExecuteService, then finishes. A single name is started at once. With several names, every
 * launch (onCreate or onNewIntent) pushes the task into a shared PublishSubject. The first launch
 * also subscribes to a stream built from that subject, whose collected list size serves as the
 * click count that picks the name. The category, subject and stream are each created lazily once
 * per activity instance and shared by all calls, and the subscription lives in disposable until
 * onDestroy.
 */
package com.fenvolia.taskerm.navigationbar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.taskerm.rx.RxUtils;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.Logger;

public final class ActivityReceiveKey extends Activity {
    /**
     * Called only from executeTask while disposable is null, so one subscription covers all clicks
     * of a burst. toList emits a single list, and only once the click stream completes;
     * RxUtils.subscribe then hands that list to MultiClickHandler.
     */
    private final Disposable subscribeClicks() {
        Single<List<NavigationBarTask>> clicks = getClickListener().toList();
        return RxUtils.subscribe(clicks, this, new MultiClickHandler());
    }

    /**
     * Built once on first use, so every call returns the same stream over the same subject.
     */
    private final Observable<NavigationBarTask> getClickListener() {
        Lazy lazy = this.clickListenerLazy;
        KProperty property = delegatedProperties[2];
        return (Observable) lazy.getValue();
    }

    /**
     * Builds the click stream from the shared subject by handing it to RxUtils.completeWhenIdle
     * with a 500 ms window. Because toList in subscribeClicks waits for completion, this stream
     * decides when the gathered clicks are counted.
     */
    final class ThrottledPublisher extends Lambda<Observable<NavigationBarTask>> implements Function0<Observable<NavigationBarTask>> {
        @Override
        public final Observable<NavigationBarTask> invoke() {
            PublishSubject<NavigationBarTask> publisher = getPublisher();
            return RxUtils.completeWhenIdle(publisher, 500L, TimeUnit.MILLISECONDS);
        }

        ThrottledPublisher() {
            super(0);
        }
    }

    /**
     * Runs on first creation and on every new intent, so repeated key presses reach executeTask
     * while the activity is still alive.
     */
    private final void execute() {
        RxUtils.run(new ExecuteTaskAction());
    }

    final class ExecuteTaskAction extends Lambda<Unit> implements Function0<Unit> {
        @Override
        public Unit invoke() {
            executeTask();
            return Unit.INSTANCE;
        }

        /**
         * Every early exit logs and finishes the activity. The store is read fresh on each call,
         * always with the same cached category. Example: names [A] starts A right away and
         * finishes; names [A, B] pushes the task into the subject and leaves the activity open
         * until MultiClickHandler finishes it.
         */
        public final void executeTask() {

            String[] taskNames;
            NavigationBarTask task = new NavigationBarTaskStore(ActivityReceiveKey.this).getTaskFor(getCategory());
            if (task == null) {
                logAndFinish("Not found executing task");
                return;
            }
            taskNames = task.getTaskNames();
            if (taskNames == null) {
                logAndFinish("task names to execute is null. Can't execute");
                return;
            }
            if (taskNames.length == 0) {
                logAndFinish("No task names to execute");
                return;
            }
            if (taskNames.length > 1) {
                // Several task names: collect the clicks and pick one by click count
                if (ActivityReceiveKey.this.disposable == null) {
                    // Only the first press of a burst subscribes; later presses only add events,
                    // so the click count equals the number of onNext calls the stream receives
                    // before it completes.
                    ActivityReceiveKey.this.disposable = subscribeClicks();
                }
                // The activity is not finished on this path; finishing is left to
                // MultiClickHandler.
                ActivityReceiveKey.this.getPublisher().onNext(task);
                return;
            }
            // Exactly one name is left at this point, so firstOrNull is null only when that single
            // entry is null.
            String taskName = (String) ArraysKt.firstOrNull(taskNames);
            if (taskName == null) {
                logAndFinish("No first task name to execute");
                return;
            }
            log("Executing task " + taskName);
            ExecuteService.startTask(ActivityReceiveKey.this, taskName);
            finish();
        }

        ExecuteTaskAction() {
            super(0);
        }
    }

    /**
     * Created once by SubjectFactory and returned on every call. executeTask emits into it and
     * ThrottledPublisher reads from it.
     */
    private final PublishSubject<NavigationBarTask> getPublisher() {
        Lazy lazy = this.publisherLazy;
        KProperty property = delegatedProperties[1];
        return (PublishSubject) lazy.getValue();
    }

    /**
     * Computed from the launching intent on first use and then cached, so an intent later
     * delivered to onNewIntent does not change the category.
     */
    private final String getCategory() {
        Lazy lazy = this.categoryLazy;
        KProperty property = delegatedProperties[0];
        return (String) lazy.getValue();
    }

    final class MultiClickHandler extends Lambda<Unit> implements Function1<List<? extends NavigationBarTask>, Unit> {
        @Override
        public Unit invoke(List<? extends NavigationBarTask> tasks) {
            handleClicks((List<NavigationBarTask>) tasks);
            return Unit.INSTANCE;
        }

        /**
         * The list size is the click count and picks a name by position: 1 click runs the first
         * name, 2 clicks the second. When there are more clicks than names, getOrNull gives null
         * and the last name runs; for example, 5 clicks with [A, B, C] runs C. Only the first task
         * of the list is read. The finally block finishes the activity on every path, the early
         * returns included.
         */
        public final void handleClicks(List<NavigationBarTask> list) {


            try {
                int count = list.size();
                NavigationBarTask task = (NavigationBarTask) CollectionsKt.firstOrNull(list);
                if (task == null) {
                    log("No task for multi-click (" + count + ')');
                    return;
                }
                String[] taskNames = task.getTaskNames();
                if (taskNames == null) {
                    logAndFinish("task names for multi-click (" + count + ") to execute is null. Can't execute");
                    return;
                }
                if (taskNames.length == 0) {
                    log("No task names for multi-click (" + count + ')');
                    return;
                }
                String task2 = (String) ArraysKt.getOrNull(taskNames, count - 1);
                if (task2 == null) {
                    task2 = (String) ArraysKt.last(taskNames);
                }
                log("Executing task for multi-click (" + count + ") " + task2);
                ExecuteService.startTask(ActivityReceiveKey.this, task2);
            } finally {
                finish();
            }
        }

        MultiClickHandler() {
            super(1);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        execute();
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a pending click collection, so the handler is not called after the
        // activity is destroyed. Clearing the field lets a new call subscribe again.
        Disposable disposable = this.disposable;
        if (disposable != null) {
            disposable.dispose();
        }
        this.disposable = null;
        super.onDestroy();
    }

    /**
     * Every message gets the category appended, which runs the lazy category lookup if it has not
     * run yet.
     */
    private final void log(String str) {
        Logger.log("KEYTASKS", str + ": from category " + getCategory());
    }

    private final void logAndFinish(String str) {
        log(str);
        finish();
    }

    /**
     * Reads the categories from the intent's selector, not from the intent itself, and takes the
     * first one of the set. Returns null when the intent, selector or category set is missing.
     * With several categories, the one returned depends on the set's iteration order.
     */
    final class CategoryLookup extends Lambda<String> implements Function0<String> {
        @Override
        public final String invoke() {
            Intent selector;
            Intent intent = getIntent();
            Set<String> categories = (intent == null || (selector = intent.getSelector()) == null) ? null : selector.getCategories();
            return categories != null ? (String) CollectionsKt.firstOrNull((Iterable) categories) : null;
        }

        CategoryLookup() {
            super(0);
        }
    }

    private final Lazy categoryLazy = LazyKt.lazy(new CategoryLookup());

    /**
     * Non-null while a click collection is subscribed. It is set in executeTask and cleared in
     * onDestroy.
     */
    private Disposable disposable;
    private final Lazy publisherLazy = LazyKt.lazy(SubjectFactory.INSTANCE);
    private final Lazy clickListenerLazy = LazyKt.lazy(new ThrottledPublisher());
    /**
     * Property descriptors for category, publisher and clickListener, in the index order the three
     * getters read them.
     */
    static final KProperty[] delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ActivityReceiveKey.class), "category", "getCategory()Ljava/lang/String;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ActivityReceiveKey.class), "publisher", "getPublisher()Lio/reactivex/subjects/PublishSubject;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ActivityReceiveKey.class), "clickListener", "getClickListener()Lio/reactivex/Observable;"))};
}
