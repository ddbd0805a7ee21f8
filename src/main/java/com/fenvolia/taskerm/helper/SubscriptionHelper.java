package com.fenvolia.taskerm.helper;

import a.a.h_2;
import a.a.k_2;
import a.a.l_2;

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

/**
 * Owns every subscription and background job started through it, so a single dispose() call can
 * stop them all; the Rx wrappers can be overridden to change each stream before it is subscribed.
 */
public class SubscriptionHelper {
    static final b.i.g[] delegatedProperties = new b.i.g[]{(b.i.g) b.f.b.x.a(new b.f.b.v(b.f.b.x.a(SubscriptionHelper.class), "disposables", "getDisposables()Lio/reactivex/disposables/CompositeDisposable;")), (b.i.g) b.f.b.x.a(new b.f.b.v(b.f.b.x.a(SubscriptionHelper.class), "disposablesSet", "getDisposablesSet()Ljava/util/Set;")), (b.i.g) b.f.b.x.a(new b.f.b.v(b.f.b.x.a(SubscriptionHelper.class), "sensorManager", "getSensorManager()Landroid/hardware/SensorManager;"))};
    /**
     * Set while a cleanup pass is queued, so at most one pass runs at a time; it is cleared at the
     * end of that pass.
     */
    private boolean disposing;
    private final Context context;
    private final b.d_2 disposables;
    private final b.d_2 disposablesSet;
    private final k_2 scheduler;
    private final b.d_2 sensorManager;
    /**
     * Sensor callbacks and runOnSensors work run on this dedicated "Sensors" handler thread
     * instead of the shared background scheduler.
     */
    private final DefaultLazyHandlerWorker sensorsScheduler;

    public SubscriptionHelper(Context context) {
        b.f.b.k.b(context, "context");
        this.context = context;
        // The composite and the set are created lazily, on first use, and then reused.
        this.disposables = b.e_2.a(CompositeDisposableFactory.INSTANCE);
        this.disposablesSet = b.e_2.a(DisposableSetFactory.INSTANCE);
        this.scheduler = RxUtils.backgroundScheduler;
        this.sensorManager = b.e_2.a(new b.f.a.a_2<SensorManager>() {
            @Override
            public final SensorManager invoke() {
                return TriggerSensorHelper.getSensorManager(SubscriptionHelper.this.getContext(), "HB");
            }
        });
        this.sensorsScheduler = HandlerKt.defaultHandlerWorker("Sensors");
    }

    public final Context getContext() {
        return this.context;
    }

    private final a.a.b.a_2 getDisposables() {
        b.d_2 lazy = this.disposables;
        b.i.g property = delegatedProperties[0];
        return (a.a.b.a_2) lazy.b();
    }

    private final Set<a.a.b.b_2> getDisposablesSetInstance() {
        b.d_2 lazy = this.disposablesSet;
        b.i.g property = delegatedProperties[1];
        return (Set) lazy.b();
    }

    /**
     * Each disposable is held twice: the composite disposes it on dispose(), and the concurrent
     * set is the one that gets scanned for finished entries.
     */
    protected final void addDisposable(a.a.b.b_2 disposable) {
        b.f.b.k.b(disposable, "disposable");
        getDisposables().a(disposable);
        getDisposablesSetInstance().add(disposable);
        // Past 300 tracked disposables, drop the already disposed ones on the background scheduler
        if (getDisposablesSetInstance().size() > 300 && !this.disposing) {
            this.disposing = true;
            // The scan runs off the caller's thread; adds that happen during the scan are safe
            // because the set is concurrent.
            RxUtils.runIn(getScheduler(), new b.f.a.a_2<b.o>() {
                @Override
                public b.o invoke() {
                    removeDisposed();
                    return b.o.a;
                }

                public final void removeDisposed() {
                    Set<a.a.b.b_2> disposablesSet = SubscriptionHelper.this.getDisposablesSetInstance();
                    b.f.b.k.a(disposablesSet, "disposablesSet");
                    // Finished entries are collected first and removed afterwards, so the set is
                    // never changed while it is being iterated.
                    Collection<a.a.b.b_2> disposed = new ArrayList<>();
                    for (a.a.b.b_2 disposable2 : disposablesSet) {
                        b.f.b.k.a(disposable2, "it");
                        if (disposable2.a()) {
                            disposed.add(disposable2);
                        }
                    }
                    List<a.a.b.b_2> list = (List<a.a.b.b_2>) disposed;
                    Logger.debug("HB", "Disposing " + list.size() + "; Sizes: " + SubscriptionHelper.this.getDisposables().d() + "-" + SubscriptionHelper.this.getDisposablesSetInstance().size());
                    for (a.a.b.b_2 disposable3 : list) {
                        // Removing the entry from the composite as well keeps the two collections
                        // the same size; otherwise the composite would go on growing.
                        SubscriptionHelper.this.getDisposables().b(disposable3);
                        SubscriptionHelper.this.getDisposablesSetInstance().remove(disposable3);
                    }
                    SubscriptionHelper.this.disposing = false;
                }
            });
        }
    }

    public k_2 getScheduler() {
        return this.scheduler;
    }

    // Kotlin default-argument bridge: bit 2 of the mask means the consumer was left out
    public static a.a.b.b_2 subscribe$default(SubscriptionHelper subscriptionHelper, h_2 observable, a.a.d.e_2 consumer, int i, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: subscribe");
        }
        if ((i & 2) != 0) {
            consumer = null;
        }
        return subscriptionHelper.subscribeObservable(observable, consumer);
    }

    /**
     * Every subscription goes through a wrap* hook first, then is registered with addDisposable so
     * dispose() can cancel it.
     */
    public final <T> a.a.b.b_2 subscribeObservable(h_2<T> observable, a.a.d.e_2<T> consumer) {
        b.f.b.k.b(observable, "single");
        a.a.b.b_2 disposable = RxUtils.subscribe(wrapObservable(observable), this.context, consumer);
        addDisposable(disposable);
        return disposable;
    }

    public final <T> void subscribeSingleWithErrors(l_2<T> single, a.a.d.e_2<T> consumer, a.a.d.e_2<Throwable> errorConsumer) {
        b.f.b.k.b(single, "single");
        // Unlike the other subscribe methods, errors go to the caller's errorConsumer and do not
        // pass through RxUtils.subscribe.
        a.a.b.b_2 disposable = wrapSingle(single).a(consumer, errorConsumer);
        b.f.b.k.a(disposable, "modify(single).subscribe(consumer, consumerErrors)");
        addDisposable(disposable);
    }

    /**
     * Same default-argument bridge: when bit 2 is set, the subscription runs with no success
     * callback.
     */
    public static void subscribeSingle(SubscriptionHelper subscriptionHelper, l_2 single, a.a.d.e_2 consumer, int i, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: subscribe");
        }
        if ((i & 2) != 0) {
            consumer = null;
        }
        subscriptionHelper.subscribeSingle(single, consumer);
    }

    public final <T> void subscribeSingle(l_2<T> single, a.a.d.e_2<T> consumer) {
        b.f.b.k.b(single, "single");
        addDisposable(RxUtils.subscribe(wrapSingle(single), this.context, consumer));
    }

    public static void subscribe$default(SubscriptionHelper subscriptionHelper, a.a.b_2 completable, b.f.a.a_2 function, int i, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: subscribe");
        }
        if ((i & 2) != 0) {
            function = null;
        }
        subscriptionHelper.subscribeCompletable(completable, function);
    }

    public final void subscribeCompletable(a.a.b_2 completable, b.f.a.a_2<b.o> function) {
        b.f.b.k.b(completable, "completable");
        addDisposable(RxUtils.subscribe(wrapCompletable(completable), this.context, function));
    }

    public static void subscribeCompletableRunnable(SubscriptionHelper subscriptionHelper, a.a.b_2 completable, Runnable runnable, int i, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: subscribeJava");
        }
        if ((i & 2) != 0) {
            runnable = null;
        }
        subscriptionHelper.subscribeCompletableRunnable(completable, runnable);
    }

    public final void subscribeCompletableRunnable(a.a.b_2 completable, Runnable runnable) {
        b.f.b.k.b(completable, "completable");
        addDisposable(RxUtils.subscribe(wrapCompletable(completable), this.context, runnable));
    }

    public static void subscribeKt$default(SubscriptionHelper subscriptionHelper, l_2 single, b.f.a.b_2 function, int i, Object obj) {
        if (obj != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: subscribeKt");
        }
        if ((i & 2) != 0) {
            function = null;
        }
        subscriptionHelper.subscribeSingleKt(single, function);
    }

    public final <T> void subscribeSingleKt(l_2<T> single, b.f.a.b_2<? super T, b.o> function) {
        b.f.b.k.b(single, "single");
        addDisposable(RxUtils.subscribe(wrapSingle(single), this.context, function));
    }

    /**
     * The sensor thread is stopped before the subscriptions are disposed. The tracked set is not
     * cleared here.
     */
    public void dispose() {
        getSensorsScheduler().quit();
        getDisposables().b();
    }

    /**
     * Does nothing here; subclasses can override it.
     */
    public void onDestroy() {
    }

    public final void launchInBackground(b.f.a.a_2<b.o> getter) {
        b.f.b.k.b(getter, "getter");
        a.a.b.b_2 disposable = RxUtils.runIn(getScheduler(), getter);
        b.f.b.k.a(disposable, "com.fenvolia.taskerm.rx.…backgroundThread, getter)");
        addDisposable(disposable);
    }

    public final void runOnBackground(Runnable runnable) {
        b.f.b.k.b(runnable, "runnable");
        a.a.b.b_2 disposable = RxUtils.doIn(getScheduler(), runnable);
        b.f.b.k.a(disposable, "com.fenvolia.taskerm.rx.…ckgroundThread, runnable)");
        addDisposable(disposable);
    }

    public final void runOnSensors(Runnable runnable) {
        b.f.b.k.b(runnable, "runnable");
        a.a.b.b_2 disposable = RxUtils.doIn(getSensorsScheduler().getScheduler(), runnable);
        b.f.b.k.a(disposable, "com.fenvolia.taskerm.rx.…sors.scheduler, runnable)");
        addDisposable(disposable);
    }

    public final void runOn(k_2 scheduler, Runnable runnable) {
        b.f.b.k.b(scheduler, "scheduler");
        b.f.b.k.b(runnable, "runnable");
        a.a.b.b_2 disposable = RxUtils.doIn(scheduler, runnable);
        b.f.b.k.a(disposable, "com.fenvolia.taskerm.rx.doIn(scheduler, runnable)");
        addDisposable(disposable);
    }

    public final void runOnMainThread(Runnable runnable) {
        b.f.b.k.b(runnable, "runnable");
        // Nothing is returned or tracked here, so dispose() cannot cancel this work.
        RxUtils.runOnMainThread(runnable);
    }

    public final void runOnMainThreadNow(Runnable runnable) {
        b.f.b.k.b(runnable, "runnable");
        // Blocks the caller until the runnable has finished on the main thread.
        RxUtils.doOnMainThread(runnable).b();
    }

    public final <T> l_2<T> toSingleInBackground(b.f.a.a_2<? extends l_2<T>> runnable) {
        b.f.b.k.b(runnable, "runnable");
        return RxUtils.singleIn(getScheduler(), runnable);
    }

    public final void subscribeInBackground(Runnable runnable) {
        b.f.b.k.b(runnable, "runnable");
        // Mask 2 leaves the callback out, so the work runs fire-and-forget but is still tracked
        // for dispose().
        subscribe$default(this, toCompletableInBackground(runnable), (b.f.a.a_2) null, 2, null);
    }

    public final a.a.b_2 toCompletableInBackground(Runnable runnable) {
        b.f.b.k.b(runnable, "runnable");
        return RxUtils.completableIn(getScheduler(), runnable);
    }

    public final a.a.b_2 scheduleOn(LazyHandlerWorker<?> lazyHandlerWorker, Runnable runnable) {
        b.f.b.k.b(lazyHandlerWorker, "scheduler");
        b.f.b.k.b(runnable, "runnable");
        return RxUtils.completableOn(lazyHandlerWorker, runnable);
    }

    public DefaultLazyHandlerWorker getSensorsScheduler() {
        return this.sensorsScheduler;
    }

    public final SensorManager getSensorManager() {
        b.d_2 lazy = this.sensorManager;
        b.i.g property = delegatedProperties[2];
        return (SensorManager) lazy.b();
    }

    /**
     * A null manager returns false and registers nothing; events are delivered on the sensor
     * thread's handler.
     */
    public final boolean registerSensorListener(SensorManager sensorManager, SensorEventListener sensorEventListener, Sensor sensor, int i) {
        b.f.b.k.b(sensorEventListener, "listener");
        b.f.b.k.b(sensor, "sensor");
        return sensorManager != null ? sensorManager.registerListener(sensorEventListener, sensor, i, getSensorsScheduler().getHandler()) : false;
    }

    /**
     * Returns null when the manager is null, so callers can tell that nothing was unregistered.
     */
    public final b.o unregisterSensorListener(SensorManager sensorManager, SensorEventListener sensorEventListener) {
        b.f.b.k.b(sensorEventListener, "listener");
        b.o result;
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
            result = b.o.a;
        } else {
            result = null;
        }
        return result;
    }

    public final void setTaskerVariable(String name, String value, Bundle localVars, String tag) {
        b.f.b.k.b(name, "name");
        b.f.b.k.b(value, "value");
        b.f.b.k.b(localVars, "localVars");
        b.f.b.k.b(tag, "tag");
        TaskerVariables.storeValueInternal(this.context, name, value, true, localVars, tag);
    }

    /**
     * Identity by default; subclasses can override it to add operators to every observable before
     * it is subscribed.
     */
    public <T> h_2<T> wrapObservable(h_2<T> observable) {
        b.f.b.k.b(observable, "observable");
        return observable;
    }

    public <T> l_2<T> wrapSingle(l_2<T> single) {
        b.f.b.k.b(single, "single");
        return single;
    }

    public a.a.b_2 wrapCompletable(a.a.b_2 completable) {
        b.f.b.k.b(completable, "completable");
        return completable;
    }

    public final void subscribeCompletable(a.a.b_2 completable) {
        subscribe$default(this, completable, (b.f.a.a_2) null, 2, null);
    }

    public final void subscribeCompletableNoCallback(a.a.b_2 completable) {
        subscribeCompletableRunnable(this, completable, (Runnable) null, 2, null);
    }

    public final <T> void subscribeSingleNoCallback(l_2<T> single) {
        subscribeSingle(this, single, (a.a.d.e_2) null, 2, null);
    }
}
