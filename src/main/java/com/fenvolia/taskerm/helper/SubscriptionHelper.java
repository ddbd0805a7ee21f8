/*
 * Records the Disposable of each subscription it makes so that one dispose() call can cancel them
 * together, and offers helpers that run work on a shared background scheduler, on a dedicated
 * sensor handler worker or on the main thread. The subscribe methods pass their source through an
 * overridable wrap hook, subscribe via RxUtils with the held context, and hand the result to
 * addDisposable, which adds it to both a CompositeDisposable and a set. The set is read only for
 * its size and by the prune job, which removes finished entries from both containers once more
 * than 300 are tracked. The composite, the set and the SensorManager are created on first use,
 * while the sensor worker is created at construction and quit by dispose().
 */
package com.fenvolia.taskerm.helper;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.DefaultLazyHandlerWorker;
import com.fenvolia.taskerm.util.HandlerKt;
import com.fenvolia.taskerm.util.LazyHandlerWorker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import net.ixletro.android.taskerm.Logger;
import net.ixletro.android.taskerm.TaskerVariables;
import net.ixletro.android.taskerm.TriggerSensorHelper;

public class SubscriptionHelper {
    /**
     * Kotlin property metadata for the three lazy properties, in the order disposables,
     * disposablesSet, sensorManager; each getter reads the entry at index 0, 1 or 2 to match.
     */
    static final kotlin.reflect.KProperty[] delegatedProperties = new kotlin.reflect.KProperty[]{(kotlin.reflect.KProperty) kotlin.jvm.internal.Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(SubscriptionHelper.class), "disposables", "getDisposables()Lio/reactivex/disposables/CompositeDisposable;")), (kotlin.reflect.KProperty) kotlin.jvm.internal.Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(SubscriptionHelper.class), "disposablesSet", "getDisposablesSet()Ljava/util/Set;")), (kotlin.reflect.KProperty) kotlin.jvm.internal.Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(SubscriptionHelper.class), "sensorManager", "getSensorManager()Landroid/hardware/SensorManager;"))};
    /**
     * True from the moment a prune job is scheduled until that job finishes, so adds past the
     * threshold in between do not schedule a second scan.
     */
    private boolean disposing;
    private final Context context;
    /**
     * The container dispose() cancels as a whole; created by CompositeDisposableFactory on first
     * access.
     */
    private final kotlin.Lazy disposables;
    /**
     * Mirror of the composite's contents; its size decides when to prune, and the prune job
     * iterates it on the background scheduler while other threads may still be adding.
     */
    private final kotlin.Lazy disposablesSet;
    /**
     * Taken from RxUtils.backgroundScheduler; code here reads it through the overridable
     * getScheduler(), not this field.
     */
    private final Scheduler scheduler;
    private final kotlin.Lazy sensorManager;
    /**
     * Worker whose handler receives sensor events from registerSensorListener and whose scheduler
     * runs runOnSensors work; dispose() quits it.
     */
    private final DefaultLazyHandlerWorker sensorsScheduler;

    public SubscriptionHelper(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.disposables = kotlin.LazyKt.lazy(CompositeDisposableFactory.INSTANCE);
        this.disposablesSet = kotlin.LazyKt.lazy(DisposableSetFactory.INSTANCE);
        this.scheduler = RxUtils.backgroundScheduler;
        this.sensorManager = kotlin.LazyKt.lazy(new kotlin.jvm.functions.Function0<SensorManager>() {
            @Override
            public final SensorManager invoke() {
                // Resolved on the first getSensorManager() call, with the "HB" tag, so
                // constructing the helper makes no TriggerSensorHelper call.
                return TriggerSensorHelper.getSensorManager(SubscriptionHelper.this.getContext(), "HB");
            }
        });
        this.sensorsScheduler = HandlerKt.defaultHandlerWorker("Sensors");
    }

    public final Context getContext() {
        return this.context;
    }

    /**
     * Kotlin lazy() with its default mode is synchronized, so even concurrent first calls get one
     * and the same CompositeDisposable.
     */
    private final io.reactivex.disposables.CompositeDisposable getDisposables() {
        kotlin.Lazy lazy = this.disposables;
        kotlin.reflect.KProperty property = delegatedProperties[0];
        return (io.reactivex.disposables.CompositeDisposable) lazy.getValue();
    }

    private final Set<io.reactivex.disposables.Disposable> getDisposablesSetInstance() {
        kotlin.Lazy lazy = this.disposablesSet;
        kotlin.reflect.KProperty property = delegatedProperties[1];
        return (Set) lazy.getValue();
    }

    /**
     * Example: the 301st add with disposing false raises the flag and schedules one scan; adds 302
     * onward skip the check until the scan clears the flag. If the scan finds nothing finished,
     * the size stays above 300 and the next add after it schedules another scan.
     */
    protected final void addDisposable(io.reactivex.disposables.Disposable disposable) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(disposable, "disposable");
        getDisposables().add(disposable);
        getDisposablesSetInstance().add(disposable);
        // Past 300 tracked disposables, drop the already disposed ones on the background scheduler
        if (getDisposablesSetInstance().size() > 300 && !this.disposing) {
            // Raised before scheduling, so an add that arrives while the job is still queued
            // already sees it.
            this.disposing = true;
            // Runs on getScheduler(), so a subclass that overrides it also moves where the scan
            // runs; the Disposable of this job is not passed to addDisposable.
            RxUtils.runIn(getScheduler(), new kotlin.jvm.functions.Function0<kotlin.Unit>() {
                @Override
                public kotlin.Unit invoke() {
                    removeDisposed();
                    return kotlin.Unit.INSTANCE;
                }

                public final void removeDisposed() {
                    Set<io.reactivex.disposables.Disposable> disposablesSet = SubscriptionHelper.this.getDisposablesSetInstance();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(disposablesSet, "disposablesSet");
                    // Finished entries are collected first and removed in a second loop, so the
                    // set is not changed while it is being iterated.
                    Collection<io.reactivex.disposables.Disposable> disposed = new ArrayList<>();
                    for (io.reactivex.disposables.Disposable disposable2 : disposablesSet) {
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(disposable2, "it");
                        if (disposable2.isDisposed()) {
                            disposed.add(disposable2);
                        }
                    }
                    List<io.reactivex.disposables.Disposable> list = (List<io.reactivex.disposables.Disposable>) disposed;
                    // Logs how many finished entries were found and the composite and set sizes
                    // before removal; the two sizes can differ because dispose() empties only the
                    // composite.
                    Logger.debug("HB", "Disposing " + list.size() + "; Sizes: " + SubscriptionHelper.this.getDisposables().size() + "-" + SubscriptionHelper.this.getDisposablesSetInstance().size());
                    for (io.reactivex.disposables.Disposable disposable3 : list) {
                        // CompositeDisposable.remove also disposes what it removes; these entries
                        // are already disposed, so only the reference is dropped.
                        SubscriptionHelper.this.getDisposables().remove(disposable3);
                        SubscriptionHelper.this.getDisposablesSetInstance().remove(disposable3);
                    }
                    // Cleared only after both containers are pruned, re-arming the check in
                    // addDisposable.
                    SubscriptionHelper.this.disposing = false;
                }
            });
        }
    }

    /**
     * Overridable source of the scheduler for launchInBackground, runOnBackground,
     * toSingleInBackground, toCompletableInBackground and the prune job.
     */
    public Scheduler getScheduler() {
        return this.scheduler;
    }

    // Kotlin default-argument bridge: bit 2 of the mask means the consumer was left out
    public static io.reactivex.disposables.Disposable subscribe$default(SubscriptionHelper subscriptionHelper, Observable observable, io.reactivex.functions.Consumer consumer, int i, Object obj) {
        // A non-null last argument marks a super call that uses default arguments, which this
        // bridge rejects.
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: subscribe");
        }
        if ((i & 2) != 0) {
            consumer = null;
        }
        return subscriptionHelper.subscribeObservable(observable, consumer);
    }

    /**
     * Wraps the source through the overridable hook, subscribes via RxUtils with the held context
     * and the consumer (null when reached through the bridge with mask 2), tracks the Disposable
     * and returns it so the caller can cancel just this subscription.
     */
    public final <T> io.reactivex.disposables.Disposable subscribeObservable(Observable<T> observable, io.reactivex.functions.Consumer<T> consumer) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(observable, "single");
        io.reactivex.disposables.Disposable disposable = RxUtils.subscribe(wrapObservable(observable), this.context, consumer);
        addDisposable(disposable);
        return disposable;
    }

    /**
     * Unlike the other subscribe methods, this calls Single.subscribe directly with both consumers
     * instead of going through RxUtils, so the caller's errorConsumer receives failures; it
     * returns nothing, so only dispose() can cancel it.
     */
    public final <T> void subscribeSingleWithErrors(Single<T> single, io.reactivex.functions.Consumer<T> consumer, io.reactivex.functions.Consumer<Throwable> errorConsumer) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(single, "single");
        io.reactivex.disposables.Disposable disposable = wrapSingle(single).subscribe(consumer, errorConsumer);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(disposable, "modify(single).subscribe(consumer, consumerErrors)");
        addDisposable(disposable);
    }

    /**
     * Default-argument bridge for a Single: mask bit 2 means no success consumer;
     * subscribeSingleNoCallback calls it with mask 2.
     */
    public static void subscribeSingle(SubscriptionHelper subscriptionHelper, Single single, io.reactivex.functions.Consumer consumer, int i, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: subscribe");
        }
        if ((i & 2) != 0) {
            consumer = null;
        }
        subscriptionHelper.subscribeSingle(single, consumer);
    }

    /**
     * Same path as subscribeObservable, but the Disposable is only tracked, not returned.
     */
    public final <T> void subscribeSingle(Single<T> single, io.reactivex.functions.Consumer<T> consumer) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(single, "single");
        addDisposable(RxUtils.subscribe(wrapSingle(single), this.context, consumer));
    }

    /**
     * Default-argument bridge for a Completable with a Kotlin callback; mask bit 2 drops the
     * callback, as subscribeCompletable(Completable) and subscribeInBackground rely on.
     */
    public static void subscribe$default(SubscriptionHelper subscriptionHelper, io.reactivex.Completable completable, kotlin.jvm.functions.Function0 function, int i, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: subscribe");
        }
        if ((i & 2) != 0) {
            function = null;
        }
        subscriptionHelper.subscribeCompletable(completable, function);
    }

    /**
     * Wraps through wrapCompletable, subscribes via RxUtils with the held context and the optional
     * completion function, and tracks the result.
     */
    public final void subscribeCompletable(io.reactivex.Completable completable, kotlin.jvm.functions.Function0<kotlin.Unit> function) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(completable, "completable");
        addDisposable(RxUtils.subscribe(wrapCompletable(completable), this.context, function));
    }

    /**
     * Bridge for the Runnable variant; mask bit 2 drops the Runnable, as
     * subscribeCompletableNoCallback relies on.
     */
    public static void subscribeCompletableRunnable(SubscriptionHelper subscriptionHelper, io.reactivex.Completable completable, Runnable runnable, int i, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: subscribeJava");
        }
        if ((i & 2) != 0) {
            runnable = null;
        }
        subscriptionHelper.subscribeCompletableRunnable(completable, runnable);
    }

    /**
     * Same as subscribeCompletable, but the completion callback is a Runnable for Java callers.
     */
    public final void subscribeCompletableRunnable(io.reactivex.Completable completable, Runnable runnable) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(completable, "completable");
        addDisposable(RxUtils.subscribe(wrapCompletable(completable), this.context, runnable));
    }

    /**
     * Bridge for the Single variant with a Kotlin callback; mask bit 2 drops the callback.
     */
    public static void subscribeKt$default(SubscriptionHelper subscriptionHelper, Single single, kotlin.jvm.functions.Function1 function, int i, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: subscribeKt");
        }
        if ((i & 2) != 0) {
            function = null;
        }
        subscriptionHelper.subscribeSingleKt(single, function);
    }

    /**
     * Same path as subscribeSingle, but the success callback is a Kotlin Function1.
     */
    public final <T> void subscribeSingleKt(Single<T> single, kotlin.jvm.functions.Function1<? super T, kotlin.Unit> function) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(single, "single");
        addDisposable(RxUtils.subscribe(wrapSingle(single), this.context, function));
    }

    /**
     * Quits the sensor worker first, then disposes every tracked subscription; the set is left as
     * it is. A disposed CompositeDisposable disposes anything added later, so subscriptions made
     * after this call are cancelled at once. If nothing was ever subscribed, this call first
     * creates the composite.
     */
    public void dispose() {
        getSensorsScheduler().quit();
        getDisposables().dispose();
    }

    /**
     * Empty lifecycle hooks that subclasses may override.
     */
    public void onCreate() {
    }

    public void onDestroy() {
    }

    /**
     * Runs the Kotlin function on getScheduler() through RxUtils.runIn and tracks its Disposable.
     */
    public final void launchInBackground(kotlin.jvm.functions.Function0<kotlin.Unit> getter) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(getter, "getter");
        io.reactivex.disposables.Disposable disposable = RxUtils.runIn(getScheduler(), getter);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(disposable, "com.fenvolia.taskerm.rx.…backgroundThread, getter)");
        addDisposable(disposable);
    }

    /**
     * Runnable counterpart of launchInBackground, going through RxUtils.doIn.
     */
    public final void runOnBackground(Runnable runnable) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(runnable, "runnable");
        io.reactivex.disposables.Disposable disposable = RxUtils.doIn(getScheduler(), runnable);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(disposable, "com.fenvolia.taskerm.rx.…ckgroundThread, runnable)");
        addDisposable(disposable);
    }

    /**
     * Runs on the sensor worker's scheduler, the same worker whose handler receives sensor events,
     * and tracks the Disposable.
     */
    public final void runOnSensors(Runnable runnable) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(runnable, "runnable");
        io.reactivex.disposables.Disposable disposable = RxUtils.doIn(getSensorsScheduler().getScheduler(), runnable);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(disposable, "com.fenvolia.taskerm.rx.…sors.scheduler, runnable)");
        addDisposable(disposable);
    }

    /**
     * Same as runOnBackground but on a scheduler the caller picks.
     */
    public final void runOn(Scheduler scheduler, Runnable runnable) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(scheduler, "scheduler");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(runnable, "runnable");
        io.reactivex.disposables.Disposable disposable = RxUtils.doIn(scheduler, runnable);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(disposable, "com.fenvolia.taskerm.rx.doIn(scheduler, runnable)");
        addDisposable(disposable);
    }

    /**
     * Not tracked, so dispose() does not cancel it.
     */
    public final void runOnMainThread(Runnable runnable) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(runnable, "runnable");
        RxUtils.runOnMainThread(runnable);
    }

    /**
     * Blocks the calling thread until the Completable from RxUtils.doOnMainThread completes;
     * blockingAwait rethrows its error if it fails.
     */
    public final void runOnMainThreadNow(Runnable runnable) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(runnable, "runnable");
        RxUtils.doOnMainThread(runnable).blockingAwait();
    }

    /**
     * Returns the Single without subscribing, so nothing is tracked until the caller subscribes,
     * for example through subscribeSingle.
     */
    public final <T> Single<T> toSingleInBackground(kotlin.jvm.functions.Function0<? extends Single<T>> runnable) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(runnable, "runnable");
        return RxUtils.singleIn(getScheduler(), runnable);
    }

    /**
     * Builds the background Completable and subscribes it through the bridge with mask 2, meaning
     * no completion callback; the Disposable is tracked.
     */
    public final void subscribeInBackground(Runnable runnable) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(runnable, "runnable");
        subscribe$default(this, toCompletableInBackground(runnable), (kotlin.jvm.functions.Function0) null, 2, null);
    }

    /**
     * Returns an unsubscribed Completable; nothing runs or is tracked until someone subscribes.
     */
    public final io.reactivex.Completable toCompletableInBackground(Runnable runnable) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(runnable, "runnable");
        return RxUtils.completableIn(getScheduler(), runnable);
    }

    /**
     * Also returns an unsubscribed Completable, here bound to the given handler worker instead of
     * getScheduler().
     */
    public final io.reactivex.Completable scheduleOn(LazyHandlerWorker<?> lazyHandlerWorker, Runnable runnable) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(lazyHandlerWorker, "scheduler");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(runnable, "runnable");
        return RxUtils.completableOn(lazyHandlerWorker, runnable);
    }

    public DefaultLazyHandlerWorker getSensorsScheduler() {
        return this.sensorsScheduler;
    }

    /**
     * First call resolves the manager through the lazy set up in the constructor; later calls
     * return the cached result.
     */
    public final SensorManager getSensorManager() {
        kotlin.Lazy lazy = this.sensorManager;
        kotlin.reflect.KProperty property = delegatedProperties[2];
        return (SensorManager) lazy.getValue();
    }

    public final boolean registerSensorListener(SensorManager sensorManager, SensorEventListener sensorEventListener, Sensor sensor, int i) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sensorEventListener, "listener");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sensor, "sensor");
        // Passing the sensor worker's handler makes events arrive on that worker instead of the
        // caller's thread; i is handed to SensorManager as the sampling period. A null manager
        // returns false without registering.
        return sensorManager != null ? sensorManager.registerListener(sensorEventListener, sensor, i, getSensorsScheduler().getHandler()) : false;
    }

    /**
     * Returns Unit after removing the listener from every sensor it was registered for, and null
     * when sensorManager is null.
     */
    public final kotlin.Unit unregisterSensorListener(SensorManager sensorManager, SensorEventListener sensorEventListener) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sensorEventListener, "listener");
        kotlin.Unit result;
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
            result = kotlin.Unit.INSTANCE;
        } else {
            result = null;
        }
        return result;
    }

    public final void setTaskerVariable(String name, String value, Bundle localVars, String tag) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(name, "name");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, "value");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(localVars, "localVars");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tag, "tag");
        // Forwards to TaskerVariables with the held context and a fixed true flag.
        TaskerVariables.storeValueInternal(this.context, name, value, true, localVars, tag);
    }

    /**
     * Identity hooks; a subclass can override them to alter every source before it is subscribed,
     * because each subscribe method above except subscribeSingleWithErrors' error path goes
     * through them.
     */
    public <T> Observable<T> wrapObservable(Observable<T> observable) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(observable, "observable");
        return observable;
    }

    public <T> Single<T> wrapSingle(Single<T> single) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(single, "single");
        return single;
    }

    public io.reactivex.Completable wrapCompletable(io.reactivex.Completable completable) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(completable, "completable");
        return completable;
    }

    public final void subscribeCompletable(io.reactivex.Completable completable) {
        // Mask 2 selects the default null callback in each of these three shorthands.
        subscribe$default(this, completable, (kotlin.jvm.functions.Function0) null, 2, null);
    }

    public final void subscribeCompletableNoCallback(io.reactivex.Completable completable) {
        subscribeCompletableRunnable(this, completable, (Runnable) null, 2, null);
    }

    public final <T> void subscribeSingleNoCallback(Single<T> single) {
        subscribeSingle(this, single, (io.reactivex.functions.Consumer) null, 2, null);
    }
}
