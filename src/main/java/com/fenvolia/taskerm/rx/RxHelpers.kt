/*
 * Top-level Kotlin wrappers over RxUtils, which the JvmName annotation shows to Java as static
 * methods of a class named RxHelpers. Each wrapper only forwards its arguments, so its thread,
 * timing and error behaviour are those of the RxUtils member it calls. Many names share one
 * member: runInBackground, runAsync and runAndSubscribe, for instance, are the same call. The
 * extension forms pass their receiver as that member's first argument. deferSingle is the one
 * wrapper built directly on RxJava rather than on RxUtils.
 */
@file:JvmName("RxHelpers")

package com.fenvolia.taskerm.rx

import android.content.Context
import com.fenvolia.taskerm.util.HandlerWorker
import com.fenvolia.taskerm.util.LazyHandlerWorker
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.SingleSubject
import java.util.concurrent.TimeUnit

// The Kotlin names of the helpers in RxUtils. Each one runs through the RxUtils member it calls,
// which says on which thread the work runs.

fun currentThreadName(): String = RxUtils.currentThreadName()

// Fire and forget: the block runs on the IO scheduler.
fun runInBackground(block: () -> Unit): Disposable = RxUtils.runAndSubscribe(block)

/**
 * The same RxUtils call as runInBackground; only the name differs.
 */
fun runAsync(block: () -> Unit): Disposable = RxUtils.runAndSubscribe(block)

fun runAndSubscribe(block: () -> Unit): Disposable = RxUtils.runAndSubscribe(block)

// Runs on the main thread: at once when already there, posted otherwise.
fun runOnMain(block: () -> Unit) = RxUtils.runOnMain(block)

/**
 * A second name for runOnMain; both reach RxUtils.runOnMain.
 */
fun runOnMainThread(block: () -> Unit) = RxUtils.runOnMain(block)

// A Single that runs the block on the subscriber's thread.
fun <T> fromCallable(block: () -> T): Single<T> = RxUtils.fromCallable(block)

/**
 * catchSingle and singleFromBlock are both RxUtils.fromCallable, so any catching they do is
 * whatever fromCallable does.
 */
fun <T> catchSingle(block: () -> T): Single<T> = RxUtils.fromCallable(block)

fun <T> singleFromBlock(block: () -> T): Single<T> = RxUtils.fromCallable(block)

/**
 * Single.defer calls the block again for every subscription, so each subscriber gets a Single made
 * at that moment. A throw from the block reaches the subscriber as an error instead of escaping to
 * the caller.
 */
fun <T> deferSingle(block: () -> Single<T>): Single<T> = Single.defer { block() }

// A Single whose block runs on the IO scheduler.
fun <T> callSingleInBackground(block: () -> T): Single<T> = RxUtils.callSingleInBackground(block)

/**
 * This name and the four below it all forward to callSingleInBackground and behave the same.
 */
fun <T> singleOnBackground(block: () -> T): Single<T> = RxUtils.callSingleInBackground(block)

fun <T> getValueInBackground(block: () -> T): Single<T> = RxUtils.callSingleInBackground(block)

fun <T> runOnOtherThreadForSingle(block: () -> T): Single<T> = RxUtils.callSingleInBackground(block)

fun <T> runOnBackground(block: () -> T): Single<T> = RxUtils.callSingleInBackground(block)

fun <T> toSingle(block: () -> T): Single<T> = RxUtils.callSingleInBackground(block)

// The block that makes the Single runs on the IO scheduler.
fun <T> runSingleInBackground(block: () -> Single<T>): Single<T> = RxUtils.runSingleInBackground(block)

/**
 * getInBackground and syncToAsync are runSingleInBackground under other names.
 */
fun <T> getInBackground(block: () -> Single<T>): Single<T> = RxUtils.runSingleInBackground(block)

fun <T> syncToAsync(block: () -> Single<T>): Single<T> = RxUtils.runSingleInBackground(block)

// The block that makes the Single runs on the main thread.
fun <T> singleOnMainThread(block: () -> Single<T>): Single<T> = RxUtils.singleFlatMapInMain(block)

/**
 * fromAction and completableFrom are one call to RxUtils.fromAction.
 */
fun fromAction(block: () -> Unit): Completable = RxUtils.fromAction(block)

fun completableFrom(block: () -> Unit): Completable = RxUtils.fromAction(block)

/**
 * This name, completeInBackground and runAsCompletable are one call to runCompletableInBackground.
 */
fun runCompletableInBackground(block: () -> Unit): Completable = RxUtils.runCompletableInBackground(block)

fun completeInBackground(block: () -> Unit): Completable = RxUtils.runCompletableInBackground(block)

fun runAsCompletable(block: () -> Unit): Completable = RxUtils.runCompletableInBackground(block)

/**
 * rxAction goes to completableInMain, not fromAction, so it is not the same call as the two
 * from-action names above.
 */
fun rxAction(block: () -> Unit): Completable = RxUtils.completableInMain(block)

/**
 * Both names call observeOnThread with the handler given, so the thread comes from that handler,
 * not from the function's name.
 */
fun <T> Observable<T>.observeIn(handler: LazyHandlerWorker<*>): Observable<T> = RxUtils.observeOnThread(this, handler)

fun <T> Observable<T>.observeOnMainThread(handler: LazyHandlerWorker<*>): Observable<T> = RxUtils.observeOnThread(this, handler)

fun <T> Observable<T>.subscribeIn(handler: LazyHandlerWorker<*>): Observable<T> = RxUtils.subscribeOnThread(this, handler)

/**
 * observeAndSubscribeIn calls RxUtils.observeInThread, a different member from observeIn's
 * observeOnThread.
 */
fun <T> Observable<T>.observeAndSubscribeIn(handler: LazyHandlerWorker<*>): Observable<T> = RxUtils.observeInThread(this, handler)

/**
 * Takes a HandlerWorker, while the three extensions above take a LazyHandlerWorker.
 */
fun <T> Observable<T>.bindToHandler(handler: HandlerWorker<*>): Observable<T> = RxUtils.observeInHandler(this, handler)

fun <T> prepareObservable(source: Observable<T>): Observable<T> = RxUtils.observeInBackgroundFlowAndSubscribe(source)

fun <T> Single<T>.observeInMain(): Single<T> = RxUtils.observeSingleInMain(this)

fun <T> Single<T>.applyUpstream(): Single<T> = RxUtils.subscribeInBackground(this)

fun <T> Observable<T>.throttle(time: Long, unit: TimeUnit): Observable<T> = RxUtils.throttle(this, time, unit)

/**
 * Here and in debounceByKey the time is an Int, while throttle takes a Long, matching the RxUtils
 * members they call.
 */
fun <T> Observable<T>.debounceSmart(time: Int, unit: TimeUnit): Observable<T> = RxUtils.publishTimeout(this, time, unit)

fun <T, TKey> Observable<T>.debounceByKey(time: Int, unit: TimeUnit, keyGetter: (T) -> TKey): Observable<List<T>> =
    RxUtils.bufferGrouped(this, time, unit, keyGetter)

fun <T> Observable<T>.firstMatching(filter: (T) -> Boolean): Single<T> = RxUtils.firstMatch(this, filter)

/**
 * onRetry defaults to null for Kotlin callers. With no JvmOverloads, Java callers pass all five
 * arguments, the Single first.
 */
fun <T> Single<T>.retryWithDelay(retries: Int, delay: Long, unit: TimeUnit, onRetry: ((Int) -> Unit)? = null): Single<T> =
    RxUtils.retryWithDelay(this, retries, delay, unit, onRetry)

// Subscriptions whose errors are logged and shown to the user.
fun <T> Single<T>.subscribeWithToast(context: Context, onSuccess: (T) -> Unit): Disposable =
    RxUtils.subscribeWithCallback(this, context, onSuccess)

/**
 * The same call as subscribeWithToast, with the Single passed as an argument instead of as the
 * receiver.
 */
fun <T> subscribeAndReport(single: Single<T>, context: Context, onSuccess: (T) -> Unit): Disposable =
    RxUtils.subscribeWithCallback(single, context, onSuccess)

/**
 * Takes an RxJava Consumer instead of a Kotlin function, so Java code can pass a Consumer as it
 * is; subscribeSingle is the same call.
 */
fun <T> Single<T>.subscribeConsumerWithToast(context: Context, onSuccess: Consumer<T>): Disposable =
    RxUtils.subscribeSingleWithHandler(this, context, onSuccess)

fun <T> Single<T>.subscribeSingle(context: Context, onSuccess: Consumer<T>): Disposable =
    RxUtils.subscribeSingleWithHandler(this, context, onSuccess)

/**
 * reportError and handleException are the same RxUtils.handleError call, and a null error is
 * passed on as it is.
 */
fun Context.handleError(error: Throwable?) = RxUtils.handleError(this, error)

fun Context.reportError(error: Throwable?) = RxUtils.handleError(this, error)

fun handleException(context: Context, error: Throwable?) = RxUtils.handleError(context, error)

// Signal an error to a subject only while someone observes it.
fun <T> emitError(subject: PublishSubject<T>, message: String) = RxUtils.errorMaybeWithMessage(subject, message)

/**
 * An overload of emitError: a Throwable argument picks this one, and a String picks the one above.
 */
fun <T> emitError(subject: PublishSubject<T>, error: Throwable) = RxUtils.errorMaybe(subject, error)

/**
 * Works on a SingleSubject, where the two emitError forms take a PublishSubject.
 */
fun <T> SingleSubject<T>.fail(message: String) = RxUtils.errorSingleWithMessage(this, message)
