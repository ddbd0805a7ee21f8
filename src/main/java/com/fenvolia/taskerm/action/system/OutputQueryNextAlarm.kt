/*
 * Holds the result of the next-alarm query, a trigger time and a creating package, and exposes it
 * as task variables prefixed "na" through the annotated getters. Date parts are formatted from the
 * trigger time in the default locale and time zone. The time-to-alarm values are computed lazily
 * from the clock at first access. The minute, hour and day strings are rounded to two decimals.
 * Equality and hash use only the trigger time and the package.
 */
package com.fenvolia.taskerm.action.system

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable
import com.fenvolia.taskerm.util.getCurrentTimeMillis

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date

import net.ixletro.android.taskerm.R

@TaskerOutputObject(varPrefix = "na")
class OutputQueryNextAlarm(@get:TaskerOutputVariable(name = "time_ms", labelResId = R.string.time_sec, htmlLabelResId = R.string.htmlhint_time_ms) val triggerTime: Long,
                           @get:TaskerOutputVariable(name = "package", labelResId = R.string.app_package_str, htmlLabelResId = R.string.htmlhint_action_package) val packageName: String?) {
    val date by lazy { Date(triggerTime) }
    /**
     * Fixed at first access, so later reads do not count down, and it is negative once the alarm
     * has passed.
     */
    val timeToAlarmMs: Long by lazy { triggerTime - getCurrentTimeMillis() }
    /**
     * Integer division truncates, so 125,900 ms gives 125 s, and the larger units are built from
     * these whole seconds.
     */
    val timeToAlarmSeconds: Long by lazy { timeToAlarmMs / 1000 }
    /**
     * 125 s gives about 2.0833 minutes, 0.0347 hours and 0.0014 days.
     */
    val timeToAlarmMinutes: Double by lazy { timeToAlarmSeconds.toDouble() / 60 }
    val timeToAlarmHours: Double by lazy { timeToAlarmMinutes / 60 }
    val timeToAlarmDays: Double by lazy { timeToAlarmHours / 24 }
    @get:TaskerOutputVariable(name = "time", labelResId = R.string.time, htmlLabelResId = R.string.htmlhint_time)
    val time: String
        get() = SimpleDateFormat("HH:mm").format(date)
    @get:TaskerOutputVariable(name = "day", labelResId = R.string.day_of_month, htmlLabelResId = R.string.htmlhint_day)
    val day: String
        get() = SimpleDateFormat("dd").format(date)
    @get:TaskerOutputVariable(name = "month", labelResId = R.string.month_number, htmlLabelResId = R.string.htmlhint_month)
    val month: String
        get() = SimpleDateFormat("MM").format(date)
    @get:TaskerOutputVariable(name = "year", labelResId = R.string.year_all, htmlLabelResId = R.string.htmlhint_year)
    val year: String
        get() = SimpleDateFormat("yyyy").format(date)

    /**
     * BigDecimal takes the exact binary value of the Double and rounds half-even to two places, so
     * 2.08333 becomes 2.08.
     */
    val Double.round: BigDecimal
        get() = BigDecimal(this).setScale(2, RoundingMode.HALF_EVEN)

    /**
     * Seconds are reported as a whole number, while the other durations go through round.
     */
    @get:TaskerOutputVariable(name = "time_to_alarm_seconds", labelResId = R.string.seconds, htmlLabelResId = R.string.htmlhint_duration)
    val timeToAlarmSecondsString
        get() = timeToAlarmSeconds.toString()
    @get:TaskerOutputVariable(name = "time_to_alarm_minutes", labelResId = R.string.minutes, htmlLabelResId = R.string.htmlhint_duration)
    val timeToAlarmMinutesString
        get() = timeToAlarmMinutes.round.toString()
    @get:TaskerOutputVariable(name = "time_to_alarm_hours", labelResId = R.string.hours, htmlLabelResId = R.string.htmlhint_duration)
    val timeToAlarmHoursString
        get() = timeToAlarmHours.round.toString()
    @get:TaskerOutputVariable(name = "time_to_alarm_days", labelResId = R.string.days, htmlLabelResId = R.string.htmlhint_duration)
    val timeToAlarmDaysString
        get() = timeToAlarmDays.round.toString()

    /**
     * The lazy derived values are ignored, so two results with the same time and package are equal
     * even if their countdowns were taken at different moments.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as OutputQueryNextAlarm

        if (triggerTime != other.triggerTime) return false
        if (packageName != other.packageName) return false

        return true
    }

    override fun hashCode(): Int {
        var result = triggerTime.hashCode()
        result = 31 * result + (packageName?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // A missing package prints as "null" before the time.
        return "$packageName - $time"
    }

}
