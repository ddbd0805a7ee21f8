package com.fenvolia.taskerm.rx

import com.fenvolia.taskerm.util.DefaultHandlerWorker
import com.fenvolia.taskerm.util.getMethodsAnnotatedWith
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import net.ixletro.android.taskerm.Logger
import java.util.Collections

@Suppress("MemberVisibilityCanBePrivate")
object EventBusRx {

    private val logger = DefaultHandlerWorker("EventBusRx")

    val publisher by lazy { PublishSubject.create<Any>() }

    private val registrations = Collections.synchronizedList(mutableListOf<SubscriberMethod>())

    init {
        // Delivers each posted event to every registered method whose parameter type accepts it
        publisher.bindToHandler(logger)
                .onErrorResumeNext { throwable: Throwable ->
                    Logger.logError(getTag(), "EventBus error processing registration: $throwable")
                    Observable.just(ExceptionHolder(throwable))
                }
                .subscribe { event ->
                    val registrationsCopy = synchronized(getTag()) {
                        registrations.toTypedArray()
                    }
                    registrationsCopy.forEach { registration ->
                        registration.apply {
                            val parameterType = method.parameterTypes[0]
                            val eventType = event::class.java
                            // Subscribers to a supertype also receive subtype events.
                            if (parameterType == eventType || parameterType.isAssignableFrom(eventType)) {
                                when (subscription.threadMode) {
                                    ThreadMode.Main -> runOnMainThread {
                                        method.invoke(receiver, event)
                                    }
                                    // Background invokes on the thread that delivers the event;
                                    // other thread modes are skipped.
                                    ThreadMode.Background -> method.invoke(receiver, event)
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
        // Removing earlier registrations first means subscribing the same receiver twice never
        // delivers an event twice.
        unsubscribe(receiver)

        val results = receiver::class.java.getMethodsAnnotatedWith(Subscribe::class.java)
        if (results.isEmpty()) throw RuntimeException("EventBus receiver doesn't have a method with subscription")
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
        // Compares by identity, so only this exact receiver object is removed, even if another one
        // is equal.
        var iterator = this.registrations.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.receiver === receiver) iterator.remove()
        }
    }

    @JvmStatic
    fun post(event: Any) {
        // Without observers the event is dropped rather than queued.
        if (!publisher.hasObservers()) return
        publisher.onNext(event)
    }

    private fun getTag(): String {
        return "EBRX"
    }
}
