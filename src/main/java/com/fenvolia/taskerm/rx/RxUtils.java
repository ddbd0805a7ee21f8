/*
 * Collects static RxJava 2 helpers that move work between an IO scheduler, the Android main
 * thread, handler-backed schedulers and caller-given schedulers, subscribe with shared error
 * reporting, and reshape timed streams per key. Several thread hops seed Single.just with the
 * EMPTY marker, move it with observeOn and run the caller's function in the next operator, so that
 * function runs on the target thread. Error paths lead into handleError, which logs and, when the
 * throwable yields a message, shows it from the main thread via runOnMain. The static block fills
 * the scheduler and handler fields, which class initialization completes before any helper here
 * can run.
 */
package com.fenvolia.taskerm.rx;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.SingleSubject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvolia.taskerm.util.HandlerWorker;
import com.fenvolia.taskerm.util.LazyHandlerWorker;
import com.fenvolia.taskerm.util.TaskerExtensions;
import com.fenvolia.taskerm.util.ThrowableUtils;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.observables.GroupedObservable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import net.ixletro.android.taskerm.AppUtil;
import net.ixletro.android.taskerm.Logger;

public final class RxUtils {
    /**
     * RxJava's shared IO pool, whose threads are created on demand and reused; the InBackground
     * helpers move work here.
     */
    public static final Scheduler IO_SCHEDULER;
    public static final Scheduler MAIN_SCHEDULER;
    /**
     * Placeholder item for the scheduler-hopping helpers, since Single.just rejects null in RxJava
     * 2; the functions that receive it ignore it.
     */
    private static Object EMPTY;
    /**
     * runOnMain, runOnMainRunnable and runDeferred queue their work through this handler.
     */
    public static final Handler MAIN_HANDLER;
    // The shared background scheduler and handler under the names that their callers use.
    public static final Scheduler backgroundScheduler;
    public static final Handler handler;

    static {
        EMPTY = new Object();
        Scheduler schedulerIO = Schedulers.io();
        IO_SCHEDULER = schedulerIO;
        MAIN_SCHEDULER = AndroidSchedulers.mainThread();
        // Built from Looper.getMainLooper(), so it posts to the main thread whichever thread runs
        // this static initializer.
        MAIN_HANDLER = new Handler(Looper.getMainLooper());
        backgroundScheduler = IO_SCHEDULER;
        handler = MAIN_HANDLER;
    }

    public static final Thread currentThread() {
        return Thread.currentThread();
    }

    public static final String currentThreadName() {
        Thread thread = currentThread();
        return thread.getName();
    }

    /**
     * Each call builds a new fixed pool of nThreads threads from NamedThreadFactory(name) and
     * wraps it with Schedulers.from; tasks beyond nThreads wait in the pool's queue, and
     * Executors.newFixedThreadPool throws IllegalArgumentException when nThreads is zero or less.
     */
    public static final Scheduler newFixedScheduler(int nThreads, String name) {
        return Schedulers.from(Executors.newFixedThreadPool(nThreads, new NamedThreadFactory(name)));
    }

    /**
     * observeOn moves only the success or error signal to an IO thread; the source is still
     * subscribed, and does its work, on the caller's thread.
     */
    public static final <T> Single<T> observeInBackground(Single<T> source) {
        return source.observeOn(IO_SCHEDULER);
    }

    /**
     * subscribeOn moves the subscription, and so a cold source's work, to an IO thread; signals
     * arrive on whatever thread the source emits them on.
     */
    public static final <T> Single<T> subscribeInBackground(Single<T> source) {
        return source.subscribeOn(IO_SCHEDULER);
    }

    /**
     * The EMPTY item reaches flatMap on an IO thread, so runnable.invoke() builds the inner Single
     * there and flatMap subscribes to it there; each subscription invokes the function again, and
     * a throw from it becomes the Single's error.
     */
    public static final <T> Single<T> runSingleInBackground(final Function0<? extends Single<T>> runnable) {
        return observeInBackground(Single.just(EMPTY)).flatMap(new Function<Object, Single<T>>() {
            @Override
            public Single<T> apply(Object ignored) {
                return runnable.invoke();
            }
        });
    }

    /**
     * subscribeOn runs the function on an IO thread at each subscription, and observeOn delivers
     * its value or error on an IO thread too, possibly a different worker; FunctionCallable is the
     * same wrapper that singleInMain and fromCallable pass to Single.fromCallable.
     */
    public static final <T> Single<T> callSingleInBackground(Function0<? extends T> runnable) {
        Single<T> single = Single.fromCallable((Callable<T>) (new FunctionCallable(runnable)));
        return subscribeInBackground(observeInBackground(single));
    }

    /**
     * Same hop as runSingleInBackground but on the given scheduler, so the function and the inner
     * subscription run on one of its threads.
     */
    public static final <T> Single<T> runSingleOn(Scheduler scheduler, final Function0<? extends Single<T>> runnable) {
        return Single.just(EMPTY).observeOn(scheduler).flatMap(new Function<Object, Single<T>>() {
            @Override
            public Single<T> apply(Object ignored) {
                return runnable.invoke();
            }
        });
    }

    /**
     * Subscribes at once: the getter runs later on an IO thread while the caller returns straight
     * away, and disposing the result before the hop cancels the run. The subscriber has no error
     * consumer, so a throw from the getter goes to RxJava's global error handler rather than to
     * the caller.
     */
    public static final Disposable runAndSubscribe(final Function0<Unit> getter) {
        return observeInBackground(Single.just(EMPTY)).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object ignored) {
                getter.invoke();
            }
        });
    }

    /**
     * Two layers: runAndSubscribe moves the work to an IO thread, and there
     * TaskerExtensions.runInContext receives the context and a function that calls the getter.
     */
    public static final Disposable runWithContext(final Context context, final Function0<Unit> getter) {
        return runAndSubscribe(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                TaskerExtensions.runInContext(context, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        getter.invoke();
                        return Unit.INSTANCE;
                    }
                });
                return Unit.INSTANCE;
            }
        });
    }

    public static final Disposable subscribeRunnable(final Runnable runnable) {
        return runAndSubscribe(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                runnable.run();
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Like runAndSubscribe but on the given scheduler; a throw from the getter likewise goes to
     * RxJava's global error handler.
     */
    public static final Disposable subscribeOnScheduler(Scheduler scheduler, final Function0<Unit> getter) {
        return Single.just(EMPTY).observeOn(scheduler).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object ignored) {
                getter.invoke();
            }
        });
    }

    public static final Disposable subscribeRunnableOn(Scheduler scheduler, final Runnable runnable) {
        return subscribeOnScheduler(scheduler, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                runnable.run();
                return Unit.INSTANCE;
            }
        });
    }

    public static final <T> Observable<T> observeInBackgroundFlow(Observable<T> source) {
        return source.observeOn(IO_SCHEDULER);
    }

    public static final <T> Observable<T> subscribeInBackgroundFlow(Observable<T> source) {
        return source.subscribeOn(IO_SCHEDULER);
    }

    /**
     * Only the signals move to the main thread; work done at subscription stays on the thread that
     * subscribes.
     */
    public static final <T> Observable<T> observeInMainFlow(Observable<T> source) {
        return source.observeOn(MAIN_SCHEDULER);
    }

    /**
     * Same operator as subscribeInBackgroundFlow: both put the subscription on the IO scheduler.
     */
    public static final <T> Observable<T> subscribeOnIo(Observable<T> source) {
        return source.subscribeOn(IO_SCHEDULER);
    }

    /**
     * Upstream work starts on an IO thread and downstream signals are delivered again on an IO
     * thread through observeOn's queue, which keeps their order.
     */
    public static final <T> Observable<T> observeInBackgroundFlowAndSubscribe(Observable<T> source) {
        Observable<T> observed = observeInBackgroundFlow(source);
        return subscribeOnIo(observed);
    }

    /**
     * The target is whatever the worker's getScheduler() returns at this call.
     */
    public static final <T> Observable<T> observeOnHandler(Observable<T> source, HandlerWorker<?> handler) {
        return source.observeOn(handler.getScheduler());
    }

    public static final <T> Observable<T> subscribeOnHandler(Observable<T> source, HandlerWorker<?> handler) {
        return source.subscribeOn(handler.getScheduler());
    }

    public static final <T> Observable<T> observeInHandler(Observable<T> source, HandlerWorker<?> handler) {
        Observable<T> observed = observeOnHandler(source, handler);
        return subscribeOnHandler(observed, handler);
    }

    public static final <T> Observable<T> observeOnThread(Observable<T> source, LazyHandlerWorker<?> handler) {
        return observeOnHandler(source, handler.getValue());
    }

    public static final <T> Observable<T> subscribeOnThread(Observable<T> source, LazyHandlerWorker<?> handler) {
        return subscribeOnHandler(source, handler.getValue());
    }

    /**
     * getValue() is called once for each hop, and each hop uses the worker returned by that call.
     */
    public static final <T> Observable<T> observeInThread(Observable<T> source, LazyHandlerWorker<?> handler) {
        Observable<T> observed = observeOnThread(source, handler);
        return subscribeOnThread(observed, handler);
    }

    public static final Completable observeInBackgroundCompletable(Completable source) {
        return source.observeOn(IO_SCHEDULER);
    }

    public static final Completable subscribeInBackgroundCompletable(Completable source) {
        return source.subscribeOn(IO_SCHEDULER);
    }

    /**
     * Nothing runs until subscription; then subscribeOn runs the function on an IO thread and
     * observeOn sends completion or error on an IO thread.
     */
    public static final Completable runCompletableInBackground(Function0<Unit> runnable) {
        return subscribeInBackgroundCompletable(observeInBackgroundCompletable(Completable.fromAction(new FunctionAction(
                runnable))));
    }

    /**
     * Runnable form of runCompletableInBackground; the runnable runs again at each subscription.
     */
    public static final Completable completableRunnableInBackground(final Runnable runnable) {
        return subscribeInBackgroundCompletable(observeInBackgroundCompletable(Completable.fromAction(new Action() {
            @Override
            public void run() {
                runnable.run();
            }
        })));
    }

    /**
     * The later subscribeOn puts the subscription, and so the action, on the scheduler, and
     * observeOn delivers completion through that scheduler again, so the subscriber's callbacks
     * run there too.
     */
    public static final Completable completableRunnableOn(Scheduler scheduler, final Runnable runnable) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() {
                runnable.run();
            }
        }).observeOn(scheduler).subscribeOn(scheduler);
    }

    public static final Completable runOnHandler(HandlerWorker<?> handler, Runnable runnable) {
        return completableRunnableOn(handler.getScheduler(), runnable);
    }

    public static final Completable runOnThread(LazyHandlerWorker<?> handler, Runnable runnable) {
        return runOnHandler(handler.getValue(), runnable);
    }

    public static final boolean isMainThread() {
        return AppUtil.isMainThread();
    }

    public static final <T> Single<T> observeSingleInMain(Single<T> source) {
        return source.observeOn(MAIN_SCHEDULER);
    }

    /**
     * The source's subscription work is queued through the main looper and runs on the main
     * thread.
     */
    public static final <T> Single<T> subscribeSingleInMain(Single<T> source) {
        return source.subscribeOn(MAIN_SCHEDULER);
    }

    public static final Completable observeInMainCompletable(Completable source) {
        return source.observeOn(MAIN_SCHEDULER);
    }

    public static final Completable subscribeInMainCompletable(Completable source) {
        return source.subscribeOn(MAIN_SCHEDULER);
    }

    /**
     * On the main thread the getter runs before this returns; from any other thread it is queued
     * on the main looper and the caller does not wait, so a throw from it surfaces on the main
     * thread instead of here.
     */
    public static final void runOnMain(final Function0<Unit> getter) {
        if (isMainThread()) {
            getter.invoke();
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    getter.invoke();
                }
            });
        }

    }

    /**
     * Runnable form of runOnMain, with the same split on the calling thread.
     */
    public static final void runOnMainRunnable(final Runnable getter) {
        if (isMainThread()) {
            getter.run();
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    getter.run();
                }
            });
        }

    }

    /**
     * Same seed hop as runSingleInBackground, so at each subscription the inner Single is built
     * and subscribed on the main thread.
     */
    public static final <T> Single<T> singleFlatMapInMain(final Function0<? extends Single<T>> runnable) {
        return observeSingleInMain(Single.just(EMPTY)).flatMap(new Function<Object, Single<T>>() {
            @Override
            public Single<T> apply(Object ignored) {
                return runnable.invoke();
            }
        });
    }

    /**
     * The path is picked by the calling thread at this call, not at subscription. On the main
     * thread the function runs now, even if nobody subscribes, its throw reaches the caller, and
     * Single.just rejects a null result with NullPointerException; from other threads the function
     * runs at each subscription on the main thread and its result or error arrives there.
     */
    public static final <T> Single<T> singleInMain(Function0<? extends T> runnable) {
        Single<T> result;
        if (isMainThread()) {
            T value = runnable.invoke();
            result = Single.just(value);
        } else {
            Single<T> single = Single.fromCallable((Callable<T>) (new FunctionCallable(runnable)));
            result = subscribeSingleInMain(observeSingleInMain(single));
        }

        return result;
    }

    /**
     * Same split as singleInMain: on the main thread the function runs now and an already
     * completed Completable comes back, so a throw reaches the caller; from other threads it runs
     * on the main thread once subscribed.
     */
    public static final Completable completableInMain(Function0<Unit> runnable) {
        Completable result;
        if (isMainThread()) {
            runnable.invoke();
            result = Completable.complete();
        } else {
            result = subscribeInMainCompletable(observeInMainCompletable(Completable.fromAction(new FunctionAction(
                    runnable))));
        }

        return result;
    }

    public static final Completable completableRunnableInMain(final Runnable runnable) {
        return completableInMain(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                runnable.run();
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * A null error does nothing. A non-null one is logged; a message is shown only when
     * ThrowableUtils.getFirstMessage returns non-null, and it goes through runOnMain, so a call
     * from a background thread shows it later on the main thread, with an empty format-argument
     * array.
     */
    public static final void handleError(final Context context, Throwable error) {
        if (error != null) {
            Logger.logError("RX", "handleError", error);
            final String message = ThrowableUtils.getFirstMessage(error);
            if (message != null) {
                runOnMain(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        AppUtil.showShortMessage(context, message, new Object[0]);
                        return Unit.INSTANCE;
                    }
                });
            }

        }
    }

    /**
     * Wraps the text in a RuntimeException and goes through errorSingle, so it too is dropped when
     * nobody observes.
     */
    public static final <T> void errorSingleWithMessage(SingleSubject<T> source, String error) {
        errorSingle(source, new RuntimeException(error));
    }

    // Only signals the error while someone is observing the subject.
    public static final <T> void errorSingle(SingleSubject<T> source, Throwable error) {
        // Skipping onError leaves the subject unterminated, so an observer that subscribes later
        // neither receives this error nor finds the subject failed.
        if (!source.hasObservers()) {
            return;
        }

        source.onError(error);
    }

    public static final <T> void errorMaybeWithMessage(PublishSubject<T> source, String error) {
        errorMaybe(source, new RuntimeException(error));
    }

    // Only signals the error while someone is observing the subject.
    public static final <T> void errorMaybe(PublishSubject<T> source, Throwable error) {
        // Without observers the subject stays open and can still emit; a later observer does not
        // get this error.
        if (!source.hasObservers()) {
            return;
        }

        source.onError(error);
    }

    // On error the failure is reported and the source is subscribed to again, once it has sent an
    // item since it was last subscribed to; a source that fails before that is reported and ends.
    public static final <T> Disposable subscribeWithHandler(final Observable<T> source, final Context context, final Consumer<T> runnable) {
        // Set by every item and cleared by getAndSet at every error, so at retry time it tells
        // whether the latest subscription sent anything; one flag serves every resubscription of
        // this call. Example: items a and b then an error give true, so the error is reported and
        // the source resubscribed; if that subscription fails before any item, the flag is false,
        // retry declines and the error consumer reports it and ends the stream.
        final AtomicBoolean sentItem = new AtomicBoolean();
        return source.doOnNext(new Consumer<T>() {
            @Override
            public void accept(T item) {
                sentItem.set(true);
            }
        }).retry(new Predicate<Throwable>() {
            @Override
            public boolean test(Throwable it) {
                // Reports the failure and resubscribes to the same source, all under the returned
                // Disposable; a source that failed before sending an item goes to the error
                // consumer, which reports it once.
                if (!sentItem.getAndSet(false)) return false;
                RxUtils.handleError(context, it);
                return true;
            }
        }).subscribe(new Consumer<T>() {
            @Override
            public void accept(T item) throws Exception {
                // A null consumer is allowed: items then only set the flag in doOnNext and are
                // dropped here.
                Consumer<T> consumer = runnable;
                if (consumer != null) {
                    consumer.accept(item);
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable it) {
                RxUtils.handleError(context, it);
            }
        });
    }

    /**
     * Subscribes now; with a null consumer the value is ignored and only a failure goes to
     * handleError.
     */
    public static final <T> Disposable subscribeSingleWithHandler(Single<T> source, final Context context, final Consumer<T> runnable) {
        return source.subscribe(new Consumer<T>() {
            @Override
            public void accept(T item) throws Exception {
                Consumer<T> consumer = runnable;
                if (consumer != null) {
                    consumer.accept(item);
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable it) {
                RxUtils.handleError(context, it);
            }
        });
    }

    // Default-argument bridge: bit 2 of the mask means no consumer was given.
    public static Disposable subscribeSingleWithHandler$default(Single single, Context context, Consumer consumer, int mask, Object marker) {
        if ((mask & 2) != 0) {
            consumer = null;
        }

        return subscribeSingleWithHandler(single, context, consumer);
    }

    /**
     * Same as subscribeSingleWithHandler but with a Kotlin one-argument function, whose returned
     * Unit is ignored; a null callback leaves only failure reporting.
     */
    public static final <T> Disposable subscribeWithCallback(Single<T> source, final Context context, final Function1<? super T, Unit> runnable) {
        return source.subscribe(new Consumer<T>() {
            @Override
            public void accept(T item) {
                Function1<? super T, Unit> callback = runnable;
                if (callback != null) {
                    callback.invoke(item);
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable it) {
                RxUtils.handleError(context, it);
            }
        });
    }

    /**
     * A null callback makes completion silent; errors still go to handleError.
     */
    public static final Disposable subscribeCompletableWithCallback(Completable source, final Context context, final Function0<Unit> runnable) {
        return source.subscribe(new Action() {
            @Override
            public void run() {
                Function0<Unit> callback = runnable;
                if (callback != null) {
                    callback.invoke();
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable it) {
                RxUtils.handleError(context, it);
            }
        });
    }

    public static final Disposable subscribeCompletableWithRunnable(Completable source, final Context context, final Runnable runnable) {
        return source.subscribe(new Action() {
            @Override
            public void run() {
                Runnable callback = runnable;
                if (callback != null) {
                    callback.run();
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable it) {
                RxUtils.handleError(context, it);
            }
        });
    }

    // Default-argument bridge: bit 2 of the mask means no runnable was given.
    public static Disposable subscribeCompletableWithRunnable$default(Completable completable, Context context, Runnable runnable, int mask, Object marker) {
        if ((mask & 2) != 0) {
            runnable = null;
        }

        return subscribeCompletableWithRunnable(completable, context, runnable);
    }

    /**
     * Passes mask 2, so the bridge nulls the runnable: completion is ignored and only failures are
     * reported.
     */
    public static final Disposable subscribeCompletableWithContext(Completable source, Context context) {
        return subscribeCompletableWithRunnable$default(source, context, null, 2, null);
    }

    /**
     * Same for a Single: mask 2 drops the consumer, so the value is ignored and only failures are
     * reported.
     */
    public static final <T> Disposable subscribeSingleWithContext(Single<T> source, Context context) {
        return subscribeSingleWithHandler$default(source, context, null, 2, null);
    }

    public static final <T> void ifSingleActive(SingleSubject<T> source, Function0<Unit> block) {
        // The block runs only when hasObservers() returns true, the same check errorSingle makes before
        // signalling.
        if (!source.hasObservers()) {
            return;
        }

        block.invoke();
    }

    /**
     * Every item passes at once, and the last item of each burst comes again once sampleDuration
     * passes with no new item; mergeWith subscribes to source twice, directly and through
     * debounce. Example with 500 ms: items at 0, 100 and 200 ms give three immediate items plus
     * the 200 ms item again at 700 ms.
     */
    public static final <T> Observable<T> sampleWithTime(Observable<T> source, long sampleDuration, TimeUnit timeUnit) {
        return source.mergeWith(source.debounce(sampleDuration, timeUnit));
    }

    /**
     * debounce emits an item only after timeout of silence follows it; its timer runs on RxJava's
     * computation scheduler, and the result is then moved to IO.
     */
    public static final <T> Observable<T> debounceInBackground(Observable<T> source, long timeout, TimeUnit timeUnit) {
        Observable<T> debounced = source.debounce(timeout, timeUnit);
        return observeInBackgroundFlowAndSubscribe(debounced);
    }

    /**
     * throttleFirst passes the first item and drops the rest until timeout has passed since it.
     * Example with 1 s: items at 0, 0.4 and 1.2 s let 0 and 1.2 through.
     */
    public static final <T> Observable<T> throttleFirstInBackground(Observable<T> source, long timeout, TimeUnit timeUnit) {
        Observable<T> throttled = source.throttleFirst(timeout, timeUnit);
        return observeInBackgroundFlowAndSubscribe(throttled);
    }

    /**
     * The cast keeps only the low 32 bits of bufferingTime, so a value above Integer.MAX_VALUE
     * reaches publishDelay changed.
     */
    public static final <T> Observable<T> bufferInBackground(Observable<T> source, long bufferingTime, TimeUnit timeUnit) {
        return observeInBackgroundFlowAndSubscribe(publishDelay(source, (int) bufferingTime, timeUnit));
    }

    public static final <T> Observable<List<T>> bufferWhenAvailableInBackground(Observable<T> source, long bufferingTime, TimeUnit timeUnit) {
        Observable<List<T>> buffered = bufferWhenAvailable(source, bufferingTime, timeUnit);
        return observeInBackgroundFlowAndSubscribe(buffered);
    }

    // Buffers over the given time and drops the buffers that came out empty.
    public static final <T> Observable<List<T>> bufferWhenAvailable(Observable<T> source, long bufferingTime, TimeUnit timeUnit) {
        // buffer emits a list at every period even when nothing arrived. Example with 1 s: items
        // at 0.2 and 0.5 s then silence give one list of two, then an empty list each second that
        // the filter drops.
        Observable<List<T>> buffered = source.buffer(bufferingTime, timeUnit);
        return buffered.filter(new Predicate<List<T>>() {
            @Override
            public boolean test(List<T> items) {
                return !items.isEmpty();
            }
        });
    }

    /**
     * publish subscribes to source once and shares it, so take and skip see the same items. The
     * first item passes at once; later ones are debounced, and debounce sends a pending item when
     * the source completes. Example with 200 ms: items at 0, 50 and 100 ms give the 0 ms item at
     * once and the 100 ms item at 300 ms.
     */
    public static final <T> Observable<T> publishTimeout(Observable<T> source, final int bufferingTime, final TimeUnit timeUnit) {
        return source.publish(new Function<Observable<T>, ObservableSource<T>>() {
            @Override
            public ObservableSource<T> apply(Observable<T> publishedItems) {
                return publishedItems.take(1L).mergeWith(publishedItems.skip(1L).debounce(bufferingTime, timeUnit));
            }
        });
    }

    /**
     * Same shared split as publishTimeout, but later items go through sample, which sends the
     * latest item at each fixed tick instead of waiting for silence. Example with 100 ms: items at
     * 0, 50 and 120 ms give the first at once, the 50 ms item at the 100 ms tick and the 120 ms
     * item at the 200 ms tick.
     */
    public static final <T> Observable<T> publishDelay(Observable<T> source, final int bufferingTime, final TimeUnit timeUnit) {
        return source.publish(new Function<Observable<T>, ObservableSource<T>>() {
            @Override
            public ObservableSource<T> apply(Observable<T> publishedItems) {
                return publishedItems.take(1L).mergeWith(publishedItems.skip(1L).sample(bufferingTime, timeUnit));
            }
        });
    }

    /**
     * Each key gets its own group and its own publishTimeout, so the first item of every key
     * passes at once and each key's later items are debounced apart from other keys; groups stay
     * open until the source ends.
     */
    public static final <T, TKey> Observable<T> groupByTimed(Observable<T> source, final int bufferingTime, final TimeUnit timeUnit, final Function1<? super T, ? extends TKey> groupKeyGetter) {
        return source.groupBy(new Function<T, TKey>() {
            @Override
            public TKey apply(T item) {
                return groupKeyGetter.invoke(item);
            }
        }).flatMap(new Function<GroupedObservable<TKey, T>, Observable<T>>() {
            @Override
            public Observable<T> apply(GroupedObservable<TKey, T> group) {
                return RxUtils.publishTimeout(group, bufferingTime, timeUnit);
            }
        });
    }

    /**
     * Throttles per key: the first item of a key's window passes and the rest of that window are
     * dropped. Example with 100 ms: key A at 0, 30 and 120 ms lets 0 and 120 through, while key B
     * at 30 ms passes too.
     */
    public static final <T, TKey> Observable<T> groupByTimedFlatten(Observable<T> source, final int bufferingTime, final TimeUnit timeUnit, final Function1<? super T, ? extends TKey> groupKeyGetter) {
        return source.groupBy(new Function<T, TKey>() {
            @Override
            public TKey apply(T item) {
                return groupKeyGetter.invoke(item);
            }
        }).flatMap(new Function<GroupedObservable<TKey, T>, Observable<T>>() {
            @Override
            public Observable<T> apply(GroupedObservable<TKey, T> group) {
                return group.throttleFirst(bufferingTime, timeUnit);
            }
        });
    }

    /**
     * firstOrError takes the first item the filter accepts and then disposes the source; if the
     * source completes with no match the Single fails with NoSuchElementException, and a null
     * Boolean from the filter fails it on unboxing.
     */
    public static final <T> Single<T> firstMatch(Observable<T> source, final Function1<? super T, Boolean> firstFilter) {
        return source.filter(new Predicate<T>() {
            @Override
            public boolean test(T item) {
                return firstFilter.invoke(item);
            }
        }).firstOrError();
    }

    /**
     * On one shared subscription, each debounce emission after time of silence closes the list
     * gathered so far; the ignoreElements branch emits nothing and only completes with the source.
     * Example with 200 ms: items at 0, 50 and 400 ms give [0, 50] at 250 ms and [400] at 600 ms.
     */
    public static final <T> Observable<List<T>> bufferOnTime(Observable<T> source, final long time, final TimeUnit unit) {
        return source.publish(new Function<Observable<T>, ObservableSource<List<T>>>() {
            @Override
            public ObservableSource<List<T>> apply(Observable<T> it) {
                return it.buffer(it.debounce(time, unit).mergeWith(it.ignoreElements().toObservable()));
            }
        });
    }

    /**
     * Each key is buffered by its own bufferOnTime, so one key's quiet gap closes only that key's
     * list.
     */
    public static final <T, TKey> Observable<List<T>> bufferGrouped(Observable<T> source, final int bufferingTime, final TimeUnit timeUnit, final Function1<? super T, ? extends TKey> groupKeyGetter) {
        return source.groupBy(new Function<T, TKey>() {
            @Override
            public TKey apply(T item) {
                return groupKeyGetter.invoke(item);
            }
        }).flatMap(new Function<GroupedObservable<TKey, T>, Observable<List<T>>>() {
            @Override
            public Observable<List<T>> apply(GroupedObservable<TKey, T> group) {
                return RxUtils.bufferOnTime(group, (long) bufferingTime, timeUnit);
            }
        });
    }

    // Retries up to the given number of times, waiting the given delay before each retry.
    public static final <T> Single<T> retryWithDelay(Single<T> source, final int retries, final long delay, final TimeUnit unit, final Function1<? super Integer, Unit> onRetry) {
        // Created once per call and captured, so every subscription to the returned Single shares
        // this counter, and the code only ever increments it.
        final Ref.IntRef attempt = new Ref.IntRef();
        attempt.element = 0;
        return source.retryWhen(new Function<Flowable<Throwable>, Flowable<Object>>() {
            @Override
            public Flowable<Object> apply(Flowable<Throwable> attempts) {
                return attempts.flatMap((Function) new Function<Throwable, Flowable>() {
                    @Override
                    public Flowable apply(Throwable throwable) {
                        // Example with retries 2: the first and second failures make attempt 1 and
                        // 2, call onRetry with that number and wait delay before resubscribing;
                        // the third makes 3, above 2, so that error ends the Single. With retries
                        // 0 the first error passes straight through and onRetry is never called.
                        attempt.element++;
                        if (attempt.element > retries) {
                            return Flowable.error(throwable);
                        }
                        Function1<? super Integer, Unit> callback = onRetry;
                        if (callback != null) {
                            callback.invoke(attempt.element);
                        }
                        // The timer's single item makes retryWhen resubscribe to source; by
                        // default the timer runs on RxJava's computation scheduler.
                        return Flowable.timer(delay, unit);
                    }
                });
            }
        });
    }

    // Default-argument bridge: bit 8 of the mask means no retry callback was given.
    public static Single retryWithDelay$default(Single single, int retries, long delay, TimeUnit unit, Function1 onRetry, int mask, Object marker) {
        if ((mask & 8) != 0) {
            onRetry = null;
        }

        return retryWithDelay(single, retries, delay, unit, onRetry);
    }

    // The members below are the names that the callers use for the helpers above. Each one runs
    // through the helper named in it, so every job keeps one implementation.

    // A Single that runs the function on the subscriber's thread, each time it is subscribed.
    public static final <T> Single<T> fromCallable(Function0<? extends T> runnable) {
        return Single.fromCallable((Callable<T>) (new FunctionCallable(runnable)));
    }

    public static final <T> Single<T> single(Function0<? extends T> runnable) {
        return fromCallable(runnable);
    }

    // Runs on an IO thread (the HTTP requests' call), so that a timeout after it ends the wait.
    public static final <T> Single<T> createSingle(Function0<? extends T> runnable) {
        return callSingleInBackground(runnable);
    }

    public static final <T> Single<T> getSingle(Function0<? extends T> runnable) {
        return fromCallable(runnable);
    }

    public static final <T> Single<T> defer(Function0<? extends T> runnable) {
        return fromCallable(runnable);
    }

    public static final <T> Single<T> toSingle(Function0<? extends T> runnable) {
        return callSingleInBackground(runnable);
    }

    public static final <T> Single<T> fromBlocking(Function0<? extends T> runnable) {
        return callSingleInBackground(runnable);
    }

    public static final <T> Single<T> getResultInBackground(Function0<? extends T> runnable) {
        return callSingleInBackground(runnable);
    }

    public static final <T> Single<T> resultInBackground(Function0<? extends T> runnable) {
        return callSingleInBackground(runnable);
    }

    public static final <T> Single<T> singleInBackground(Function0<? extends T> runnable) {
        return callSingleInBackground(runnable);
    }

    public static final <T> Single<T> getInBackground(Function0<? extends Single<T>> runnable) {
        return runSingleInBackground(runnable);
    }

    public static final <T> Single<T> singleIn(Scheduler scheduler, Function0<? extends Single<T>> runnable) {
        return runSingleOn(scheduler, runnable);
    }

    // A Completable that runs the function on the subscriber's thread.
    public static final Completable fromAction(Function0<Unit> runnable) {
        return Completable.fromAction(new FunctionAction(runnable));
    }

    public static final Completable fromRunnable(Runnable runnable) {
        // Completable.fromRunnable runs the runnable at each subscription on the subscriber's
        // thread.
        return Completable.fromRunnable(runnable);
    }

    /**
     * Unlike fromAction, the function runs on an IO thread at subscription.
     */
    public static final Completable toCompletable(Function0<Unit> runnable) {
        return runCompletableInBackground(runnable);
    }

    public static final Completable completableIn(Scheduler scheduler, Runnable runnable) {
        return completableRunnableOn(scheduler, runnable);
    }

    public static final Completable completableOn(LazyHandlerWorker<?> handler, Runnable runnable) {
        return runOnThread(handler, runnable);
    }

    /**
     * Goes through completableInMain, so on the main thread the runnable runs during this call.
     */
    public static final Completable doOnMainThread(Runnable runnable) {
        return completableRunnableInMain(runnable);
    }

    /**
     * Only the completion signal moves to the main thread; the source subscribes where the caller
     * does.
     */
    public static final Completable wrapCompletable(Completable source) {
        return observeInMainCompletable(source);
    }

    public static final Completable inBackground(Runnable runnable) {
        // Starts at once on IO, so a caller that drops the result still runs the work; cache lets
        // a caller that waits on the result see the same run end.
        Completable started = completableRunnableInBackground(runnable).cache();
        // This first subscription's Disposable is not kept, so the returned Completable cannot
        // cancel the run; with no error consumer a failure also reaches RxJava's global error
        // handler, while later subscribers get it from cache.
        started.subscribe();
        return started;
    }

    public static final Disposable runRxCompletableThreaded(Runnable runnable) {
        // Starts the IO run now; with no error consumer a failure goes to RxJava's global error
        // handler.
        return completableRunnableInBackground(runnable).subscribe();
    }

    public static final Disposable runInBackground(Function0<Unit> getter) {
        return runAndSubscribe(getter);
    }

    public static final Disposable runAsync(Function0<Unit> getter) {
        return runAndSubscribe(getter);
    }

    public static final Disposable runOnBackground(Function0<Unit> getter) {
        return runAndSubscribe(getter);
    }

    public static final Disposable run(Function0<Unit> getter) {
        return runAndSubscribe(getter);
    }

    public static final Disposable runIn(Scheduler scheduler, Function0<Unit> getter) {
        return subscribeOnScheduler(scheduler, getter);
    }

    public static final Disposable doIn(Scheduler scheduler, Runnable runnable) {
        return subscribeRunnableOn(scheduler, runnable);
    }

    public static final void runOnMainThread(Function0<Unit> getter) {
        runOnMain(getter);
    }

    public static final void runOnMainThread(Runnable getter) {
        runOnMainRunnable(getter);
    }

    public static final void runOnUiThread(Function0<Unit> getter) {
        runOnMain(getter);
    }

    public static final void runOnUiThread(Runnable getter) {
        runOnMainRunnable(getter);
    }

    public static final void runOnUi(Runnable getter) {
        runOnMainRunnable(getter);
    }

    public static final void onMainThread(Function0<Unit> getter) {
        runOnMain(getter);
    }

    public static final void runDeferred(final Function0<Unit> getter) {
        // Unlike runOnMain, the getter is always posted, so it runs on the main thread after the
        // caller has moved on, even when the caller is on the main thread.
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                getter.invoke();
            }
        });
    }

    /**
     * Overloads the Single form by argument type; this one moves an Observable's signals to IO.
     */
    public static final <T> Observable<T> observeInBackground(Observable<T> source) {
        return observeInBackgroundFlow(source);
    }

    public static final <T> Observable<T> subscribeInBackground(Observable<T> source) {
        return subscribeInBackgroundFlow(source);
    }

    public static final <T> Observable<T> observeOn(Observable<T> source, LazyHandlerWorker<?> handler) {
        return observeOnThread(source, handler);
    }

    /**
     * Goes to throttleFirst, so the first item of each window passes and later ones in it are
     * dropped.
     */
    public static final <T> Observable<T> throttle(Observable<T> source, long timeout, TimeUnit timeUnit) {
        return throttleFirstInBackground(source, timeout, timeUnit);
    }

    public static final <T> Observable<T> debounce(Observable<T> source, long timeout, TimeUnit timeUnit) {
        return debounceInBackground(source, timeout, timeUnit);
    }

    /**
     * Goes to sampleWithTime, which merges the source with its debounced copy instead of using
     * RxJava's sample.
     */
    public static final <T> Observable<T> sample(Observable<T> source, long sampleDuration, TimeUnit timeUnit) {
        return sampleWithTime(source, sampleDuration, timeUnit);
    }

    /**
     * Returns lists, only non-empty ones, delivered on IO.
     */
    public static final <T> Observable<List<T>> buffer(Observable<T> source, long bufferingTime, TimeUnit timeUnit) {
        return bufferWhenAvailableInBackground(source, bufferingTime, timeUnit);
    }

    // Passes the items on and completes once none has come for the given time.
    public static final <T> Observable<T> completeWhenIdle(Observable<T> source, final long time, final TimeUnit unit) {
        return source.publish(new Function<Observable<T>, ObservableSource<T>>() {
            @Override
            public ObservableSource<T> apply(Observable<T> items) {
                // takeUntil ends the shared stream when debounce first fires; the item debounce
                // sends is not passed on again. Example with 200 ms: items at 0 and 100 ms pass
                // and the stream completes at 300 ms.
                return items.takeUntil(items.debounce(time, unit));
            }
        });
    }

    public static final <T, TKey> Observable<T> debounceKeyed(Observable<T> source, int bufferingTime, TimeUnit timeUnit, Function1<? super T, ? extends TKey> groupKeyGetter) {
        // Through publishTimeout each key's first item passes at once; only later ones are
        // debounced.
        return groupByTimed(source, bufferingTime, timeUnit, groupKeyGetter);
    }

    public static final <T, TKey> Observable<T> throttleByKey(Observable<T> source, int bufferingTime, TimeUnit timeUnit, Function1<? super T, ? extends TKey> groupKeyGetter) {
        return groupByTimedFlatten(source, bufferingTime, timeUnit, groupKeyGetter);
    }

    public static final <T, TKey> Observable<T> groupedThrottle(Observable<T> source, int bufferingTime, TimeUnit timeUnit, Function1<? super T, ? extends TKey> groupKeyGetter) {
        // Reaches the same per-key throttleFirst as throttleByKey.
        return groupByTimedFlatten(source, bufferingTime, timeUnit, groupKeyGetter);
    }

    public static final <T> Disposable subscribe(Observable<T> source, Context context, Consumer<T> runnable) {
        // Observable form: after a failure that follows an item, the source is subscribed to
        // again, as in subscribeWithHandler.
        return subscribeWithHandler(source, context, runnable);
    }

    public static final <T> Disposable subscribe(Single<T> source, Context context, Consumer<T> runnable) {
        return subscribeSingleWithHandler(source, context, runnable);
    }

    public static final <T> Disposable subscribe(Single<T> source, Context context, Function1<? super T, Unit> runnable) {
        return subscribeWithCallback(source, context, runnable);
    }

    public static final Disposable subscribe(Completable source, Context context, Function0<Unit> runnable) {
        return subscribeCompletableWithCallback(source, context, runnable);
    }

    public static final Disposable subscribe(Completable source, Context context, Runnable runnable) {
        return subscribeCompletableWithRunnable(source, context, runnable);
    }

    public static final <T> Disposable subscribe(Single<T> source, Context context) {
        return subscribeSingleWithContext(source, context);
    }

    // The form that a caller with a Single and a one-argument callback uses.
    public static final <T> Disposable subscribeCompletableWithCallback(Single<T> source, Context context, Function1<? super T, Unit> runnable) {
        return subscribeWithCallback(source, context, runnable);
    }

    public static final <T> Disposable subscribeDialog(Single<T> source, Context context, Consumer<T> runnable) {
        return subscribeSingleWithHandler(source, context, runnable);
    }

    public static final <T> Disposable observe(Single<T> source, Context context, Function1<? super T, Unit> runnable) {
        return subscribeWithCallback(source, context, runnable);
    }

    public static final void report(Context context, Throwable error) {
        handleError(context, error);
    }

    // Unlike handleError, the error is only logged and nothing is shown.
    public static final void logError(Context context, Throwable error) {
        Logger.logErrorException("RX", "logError", error);
    }

    public static final <T> void sendError(SingleSubject<T> source, Throwable error) {
        errorSingle(source, error);
    }

    public static final <T> void tryOnError(SingleSubject<T> source, Throwable error) {
        errorSingle(source, error);
    }

    public static final <T> void postError(SingleSubject<T> source, String error) {
        errorSingleWithMessage(source, error);
    }

    // Runs the block; a throw from it reaches the subject as its error instead of the caller.
    public static final <T> void runOrFail(SingleSubject<T> source, Function0<?> block) {
        try {
            block.invoke();
        } catch (Throwable error) {
            // Catches any Throwable, Errors included; when the subject has no observers
            // errorSingle drops it, so it reaches neither the subject nor the caller.
            errorSingle(source, error);
        }
    }
}
