/*
 * Runs one process-wide event bus on a PublishSubject. The init block subscribes once and hands
 * each posted event to every registered @Subscribe method whose single parameter accepts it.
 * subscribe scans a receiver for annotated methods and records them, and unsubscribe removes them
 * by receiver identity. The shared registration list is changed and copied under a lock on the tag
 * string. Readers may also take the subject directly or filtered by type.
 */
package com.fenvolia.taskerm.rx

import com.fenvolia.taskerm.util.DefaultHandlerWorker
import com.fenvolia.taskerm.util.getMethodsAnnotatedWith
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import net.ixletro.android.taskerm.Logger
import java.util.Collections
import java.util.concurrent.TimeUnit

@Suppress("MemberVisibilityCanBePrivate")
object EventBusRx {

    private val logger = DefaultHandlerWorker("EventBusRx")

    /**
     * Although lazy, the subject is created as soon as the object loads, because init reads it.
     */
    val publisher by lazy { PublishSubject.create<Any>() }

    /**
     * Changed and copied only under synchronized(getTag()). That call returns the same literal
     * every time, so every caller takes the same lock.
     */
    private val registrations = Collections.synchronizedList(mutableListOf<SubscriberMethod>())

    init {
        // Delivers each posted event to every registered method whose parameter type accepts it
        publisher.bindToHandler(logger)
                .onErrorResumeNext { throwable: Throwable ->
                    Logger.logError(getTag(), "EventBus error processing registration: $throwable")
                    // After an error, the stream switches to a single ExceptionHolder event, which
                    // is dispatched like any other event.
                    Observable.just(ExceptionHolder(throwable))
                }
                .subscribe { event ->
                    val registrationsCopy = synchronized(getTag()) {
                        // Copying under the lock means methods are invoked without holding it.
                        // Registrations added or removed during delivery do not disturb this loop.
                        registrations.toTypedArray()
                    }
                    registrationsCopy.forEach { registration ->
                        registration.apply {
                            // Index 0 exists because subscribe rejects methods that do not have
                            // exactly one parameter.
                            val parameterType = method.parameterTypes[0]
                            val eventType = event::class.java
                            // isAssignableFrom also admits subtypes, so a method taking Any
                            // receives every event.
                            if (parameterType == eventType || parameterType.isAssignableFrom(eventType)) {
                                when (subscription.threadMode) {
                                    ThreadMode.Main -> runOnMainThread {
                                        method.invoke(receiver, event)
                                    }
                                    // Background calls run on the dispatch thread. Their
                                    // exceptions are logged so later registrations still get the
                                    // event.
                                    ThreadMode.Background -> try {
                                        method.invoke(receiver, event)
                                    } catch (e: Exception) {
                                        Logger.logError(getTag(), "EventBus error invoking subscriber: $e")
                                    }
                                    else -> {
                                    }
                                }
                            }
                        }
                    }
                }
    }

    @JvmStatic
    fun subscribe(receiver: Any) = fromAction {
        // Dropping earlier registrations first keeps a receiver that subscribes twice from getting
        // each event twice.
        unsubscribe(receiver)

        val results = receiver::class.java.getMethodsAnnotatedWith(Subscribe::class.java)
        if (results.isEmpty()) throw RuntimeException("EventBus receiver doesn't have a method with subscription")
        // All methods are checked before any is added, so one bad method adds nothing for this
        // receiver.
        val registrations = results.map { result ->
            if (result.method.parameterTypes.size != 1) throw RuntimeException("EventBus registered method must have only 1 parameter")
            SubscriberMethod(receiver, result.method, result.annotation as Subscribe)
        }
        synchronized(getTag()) {
            this.registrations.addAll(registrations)
        }
    }

    @JvmStatic
    fun unsubscribe(receiver: Any) = synchronized(getTag()) {
        var iterator = this.registrations.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            // Identity comparison means equal but distinct receivers keep their own registrations.
            if (next.receiver === receiver) iterator.remove()
        }
    }

    @JvmStatic
    fun register(receiver: Any) = subscribe(receiver)

    @JvmStatic
    fun unregister(receiver: Any) = unsubscribe(receiver)

    // The same bus under the other names that its readers use.
    fun getPublisher3(): Observable<Any> = publisher

    val percentPublisher: Observable<Any> get() = publisher

    inline fun <reified T : Any> forType(): Observable<T> = publisher.ofType(T::class.java)

    // The next event of type T, failing after timeout milliseconds.
    inline fun <reified T : Any> waitFor(timeout: Long): Single<T> =
        forType<T>().firstOrError().timeout(timeout, TimeUnit.MILLISECONDS)

    @JvmStatic
    fun post(event: Any) {
        // Events posted with no observer are dropped. The internal dispatcher counts as an
        // observer while its subscription is live.
        if (!publisher.hasObservers()) return
        publisher.onNext(event)
    }

    private fun getTag(): String {
        return "EBRX"
    }
}
