/*
 * Turns alarm-change signals into AlarmChangedEvent triggers. Signals pushed into the subject are
 * debounced for one second and moved to the "alarms" handler worker. They are then dropped if the
 * ignore flag is set or the next alarm is Tasker's. Otherwise the next alarm is queried, and
 * results that are null or come from the net.ixletro.android.taskerm package are discarded.
 * onAlarmChanged then rechecks the flag and package, skips an alarm equal to the one kept in
 * lastAlarm, and fires the event. The whole pipeline is built once, on first access to the
 * subject.
 */
package com.fenvolia.taskerm.event.datetime

import android.content.Context
import com.fenvolia.taskerm.action.system.isIgnoringAlarmChanges
import com.fenvolia.taskerm.action.system.isTaskerNextAlarm
import com.fenvolia.taskerm.action.system.queryNextAlarm
import com.fenvolia.taskerm.action.system.OutputQueryNextAlarm
import com.fenvolia.taskerm.event.EventRegistry
import com.fenvolia.taskerm.rx.observeOnMainThread
import com.fenvolia.taskerm.util.HandlerKt
import com.fenvolia.taskerm.util.tryOrNull
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.subjects.PublishSubject
import net.ixletro.android.taskerm.Logger
import java.util.concurrent.TimeUnit

/**
 * The last alarm that passed the checks in onAlarmChanged; it is shared across calls, so an
 * identical follow-up alarm is not fired twice.
 */
private var lastAlarm: OutputQueryNextAlarm? = null
private fun onAlarmChanged(context: Context, alarm: OutputQueryNextAlarm?) {
    if (isIgnoringAlarmChanges) {
        Logger.logInfo("AlarmChanged", "Ignoring alarm changes in trigger")
        return
    }

    if (alarm?.packageName == "net.ixletro.android.taskerm") {
        Logger.logInfo("AlarmChanged", "Ignoring tasker alarm in trigger")
        return
    }

    alarm.let {
        if (it == lastAlarm) {
            Logger.logInfo("AlarmChanged", "Ignoring equal alarm in trigger")
            return
        }

        // Stored before triggering, so the alarm counts as seen even if the trigger call throws.
        lastAlarm = it

        Logger.logInfo("AlarmChanged", "Triggering Alarm Changed!!")

        // The cast throws if no AlarmChangedEvent is registered.
        val alarmChangedEvent = EventRegistry.getAllEvents().values.firstOrNull {
            it is AlarmChangedEvent
        } as AlarmChangedEvent

        alarmChangedEvent.trigger(
            context,
            null,
            AlarmChangedConfig(alarm?.packageName, OutputQueryNextAlarm::class.java),
            alarm,
            null,
            null
        )

    }
}

/**
 * Lazy, so the subscription chain is created exactly once, on the first read of subject or
 * subject2.
 */
private val subject by lazy { SubjectFactory.createSubject() }

val subject2 get() = subject

private val scheduler = HandlerKt.defaultHandlerWorker("alarms")
private object SubjectFactory {
    fun createSubject() = PublishSubject.create<AlarmChangedInfo>().also {
        // A burst of signals collapses to its last one: signals at 0s, 0.4s and 0.9s yield a
        // single emission about 1.9s in.
        it.debounce(1, TimeUnit.SECONDS)
            .observeOnMainThread(scheduler)
            .filter(IgnoreFilter)
            .map(AlarmFetcher)
            .filter(TaskerAlarmFilter)
            .subscribe(AlarmDispatcher)
    }

    private object IgnoreFilter : Predicate<AlarmChangedInfo> {
        override fun test(it: AlarmChangedInfo): Boolean {
            if (isIgnoringAlarmChanges) {
                Logger.logInfo("AlarmChanged", "Ignoring alarm changes in filter because ignore flag")
                return false
            }

            if (it.context.isTaskerNextAlarm) {
                Logger.logInfo("AlarmChanged", "Ignoring alarm changes in filter because next alarm is Tasker")
                return false
            }

            return true
        }

    }

    private object AlarmFetcher : Function<AlarmChangedInfo, Pair<Context, OutputQueryNextAlarm?>> {
        private class AlarmLookup(private val info: AlarmChangedInfo) :
            ()-> OutputQueryNextAlarm? {
            override fun invoke(): OutputQueryNextAlarm? {

                // blockingGet holds the alarms worker thread until the query finishes, which is
                // why this runs after observeOnMainThread has moved work there.
                return info.context.queryNextAlarm(false).blockingGet()
            }

        }

        override fun apply(t: AlarmChangedInfo): Pair<Context, OutputQueryNextAlarm?> {
            val alarm = tryOrNull(lookup = AlarmLookup(t)) as OutputQueryNextAlarm?
            Logger.logInfo("AlarmChanged", "Gotten next alarm: $alarm")
            return Pair(t.context, alarm)
        }
    }

    private object TaskerAlarmFilter :
        Predicate<Pair<Context, OutputQueryNextAlarm?>> {
        override fun test(t: Pair<Context, OutputQueryNextAlarm?>): Boolean {
            // A null lookup result stops here, so AlarmDispatcher only ever sees alarms that were
            // found and are not from net.ixletro.android.taskerm.
            val alarm = t.second ?: return false
            val noTaskerAlarm = alarm.packageName != "net.ixletro.android.taskerm"
            if (!noTaskerAlarm) Logger.logInfo("AlarmChanged", "Ignoring Tasker alarm")
            return noTaskerAlarm
        }
    }

    private object AlarmDispatcher :
        Consumer<Pair<Context, OutputQueryNextAlarm?>> {
        override fun accept(t: Pair<Context, OutputQueryNextAlarm?>) {
            t.second?.let {
                onAlarmChanged(t.first, it)
            }
        }
    }
}
