/*
 * Reads the system's next alarm clock while setting aside the app's own clock-alarm mode. When
 * that mode is in effect, queryNextAlarm sets it to Never, restarts the monitor service and blocks
 * until a HelperStub event arrives. It then reads the next alarm and restores the original mode
 * without waiting. The shared isIgnoringAlarmChanges flag is raised for the query. Afterwards it
 * stays raised only if the next alarm was created by the hard-coded package name.
 */
@file:JvmName("AlarmUtil")

package com.fenvolia.taskerm.action.system

import android.content.Context

import com.fenvolia.taskerm.helper.HelperStub
import com.fenvolia.taskerm.rx.EventBusRx
import com.fenvolia.taskerm.rx.fromCallable
import com.fenvolia.taskerm.util.ScreenState
import com.fenvolia.taskerm.util.getAlarmManager

import io.reactivex.Single

import java.util.concurrent.TimeUnit

import net.ixletro.android.taskerm.Logger
import net.ixletro.android.taskerm.MonitorService
import net.ixletro.android.taskerm.Settings
import net.ixletro.android.taskerm.ScreenOffSettings.Mode as AlarmType

var isIgnoringAlarmChanges = false
    set(value) {
        field = value
        Logger.log("AlarmChanged", "Set ignore alarm changes to $value")
    }

fun Context.getNextAlarmPackage(): String? =
    getAlarmManager()?.nextAlarmClock?.showIntent?.creatorPackage

val Context.isTaskerNextAlarm: Boolean
    get() = getNextAlarmPackage() == "net.ixletro.android.taskerm"

@JvmOverloads
fun Context.queryNextAlarm(setReliableAlarmsIfNeeded: Boolean = true): Single<OutputQueryNextAlarm> =
    fromCallable {
        val originalSetting = Settings.getClockAlarms(this)
        // WhenOff counts only while the screen is off, and under Never nothing is switched or
        // restarted.
        val needsReliableAlarms = when (originalSetting) {
            AlarmType.Never -> false
            AlarmType.WhenOff -> !ScreenState(this).isScreenOn
            AlarmType.Always -> true
        }

        fun setReliableAlarms(newSetting: AlarmType, notify: Boolean): Boolean {
            if (!setReliableAlarmsIfNeeded) return false
            if (!needsReliableAlarms) return false
            Logger.log("AlarmChanged", "Setting reliable alarms to $newSetting")
            Settings.setClockAlarms(this, newSetting)
            MonitorService.restart(this, true)
            // Waits up to 10 s for a HelperStub event. With notify it blocks, so the alarm is read
            // after the restart. Otherwise it subscribes and only logs errors.
            EventBusRx.percentPublisher
                .filter { result -> result is HelperStub }
                .firstOrError()
                .timeout(10000, TimeUnit.MILLISECONDS).run {
                    if (notify) {
                        blockingGet()
                    } else {
                        subscribe({}, {
                            Logger.log("AlarmChanged", "Error while restarting from query next alarm service non-blocking")
                        })
                    }
                }
            return true
        }

        // Reliable alarms are switched off while the next alarm is read and restored afterwards
        try {
            isIgnoringAlarmChanges = true
            setReliableAlarms(AlarmType.Never, true)
            val alarmManager = getAlarmManager() ?: throw RuntimeException("Couldn't get alarm manager")
            // With no alarm set this throws and fails the Single, but the finally blocks still
            // restore the mode and the flag.
            val nextAlarmClock = alarmManager.nextAlarmClock ?: throw RuntimeException("No alarm is set")
            OutputQueryNextAlarm(nextAlarmClock.triggerTime, nextAlarmClock.showIntent?.creatorPackage)
        } finally {
            try {
                setReliableAlarms(originalSetting, false)
            } finally {
                // Runs even if restoring throws, and leaves the flag true only when the next alarm
                // came from the hard-coded package.
                isIgnoringAlarmChanges = isTaskerNextAlarm
            }
        }
    }

fun OutputQueryNextAlarm.offsetAlarm(offsetMinutes: Int):OutputQueryNextAlarm {
    // Minutes become milliseconds in Long, so 90 adds 5,400,000 ms and a negative offset moves the
    // alarm earlier.
    val newTime = triggerTime + offsetMinutes * 60L * 1000L
    return OutputQueryNextAlarm(newTime, packageName)
}
