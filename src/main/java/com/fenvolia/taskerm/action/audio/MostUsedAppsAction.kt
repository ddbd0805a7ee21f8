/*
 * Parses a "most(mode,minutes,count)" spec, fetches usage events for that time window and ranks
 * packages by how often they appear or by how much time their events span. The second part of the
 * spec is either one number or a start:end pair of minutes, and the optional third part caps the
 * result size. Ranked entries go through the except list, then the installed check, then the cap.
 * The returned AppCollection pairs the package names with a parallel "used" output of their counts
 * or seconds.
 */
package com.fenvolia.taskerm.action.audio

import android.content.Context
import com.fenvolia.taskerm.inputoutput.value.ActionInput
import com.fenvolia.taskerm.inputoutput.value.VariableOutput
import com.fenvolia.taskerm.util.Quadruple
import com.fenvolia.taskerm.util.getUsageEventsBetween
import com.fenvolia.taskerm.util.isPackageInstalled
import com.fenvolia.taskerm.util.minutesToMillis
import com.fenvolia.taskerm.util.remove
import com.fenvolia.taskerm.util.timeSince

class MostUsedAppsAction(service: Context) : AppFinder(service) {

    override fun find(param: String, except: Array<String>?, bAllMode: Boolean, returnOnlyInstalled: Boolean): AppCollection {

        // For example "most(time,60:30,5)" gives ["time", "60:30", "5"], so the split works only
        // after the wrapper text is stripped.
        val parameters = param.remove("most(").remove(")").split(",")
        if (parameters.size < 2) throw RuntimeException("the \"most\" mode has to have at least 2 parameters. Were ${parameters.joinToString()}")
        fun getParameterAndCheckForNull(index: Int, name: String): String {
            return parameters.getOrNull(index) ?: throw RuntimeException("\"most\"'s $name has to be \"time\" or \"opened\". Was ${parameters.getOrNull(index)}")
        }

        // valueOf matches the enum constant name exactly and throws for anything else, so the mode
        // must be spelled "time" or "opened" in exactly that case.
        val mostMode = getParameterAndCheckForNull(0, "first parameter").let { MostMode.valueOf(it) }

        fun getDurationDescription() = "a number or range (number:number)"

        fun applyMostModeToTimeRange(mode: (Pair<Long, Long>) -> Pair<Long, Long>): Pair<Long, Long> {
            val second = parameters.getOrNull(1)
            if (second.isNullOrEmpty())
                throw RuntimeException("\"most\"'s second parameter has to be ${getDurationDescription()} but was empty")

            fun getFirstAndLast(): Pair<Long, Long>? {
                val isRange = AppParams.isRange(second)
                if (!isRange) return null
                val range = second.split(":")
                if (range.size != 2) throw RuntimeException("\"most\"'s second is a range, but it didn't have a start and an end. Was $second")
                val rangeStart = range[0]
                val rangeEnd = range[1]
                val rangeStartLong = rangeStart.toLongOrNull() ?: throw RuntimeException("\"most\"'s second parameter's range start has to be a number. Was $rangeStart")
                val rangeEndLong = rangeEnd.toLongOrNull() ?: throw RuntimeException("\"most\"'s second parameter has to be a number. Was $rangeEnd")
                return rangeStartLong to rangeEndLong
            }

            fun getOnlyLast(): Pair<Long, Long>? {
                val last = second.toLongOrNull() ?: throw RuntimeException("\"most\"'s second parameter has to be a number. Was $second")
                // A single number N is read as the window from N minutes back to 0 minutes back,
                // so "60" behaves like "60:0".
                return last to 0L
            }

            return mode(getFirstAndLast() ?: getOnlyLast()!!)
        }
        val third = parameters.getOrNull(2)

        // A missing or non-numeric third parameter gives a count of 0, which the cap below treats
        // as no limit.
        val (first, last, count) = applyMostModeToTimeRange { it }.let { (first, last) -> Triple(first, last, third?.toIntOrNull() ?: 0) }
        // Both bounds are minute counts, converted to milliseconds before timeSince turns them
        // into the begin and end of the event query.
        val beginTime = timeSince(first.minutesToMillis())
        val endTime = timeSince(last.minutesToMillis())
        val data = Quadruple(mostMode, beginTime, endTime, count)
        val (mode, begin, end, total) = data

        val usageStatsInRange = context.getUsageEventsBetween(begin, end, 1)

        val packageTimes = when (mode) {
            MostMode.opened-> {
                // Opened mode counts events per package, so a package with 7 events in the window
                // scores 7.
                usageStatsInRange.groupBy { it.packageName }.map { PackageTime(it.key, it.value.size.toLong())}
            }
            MostMode.time -> {
                val fromEach = HashMap<String, Long>()
                // each event lasts until the next one starts, or until the range end for the last one
                usageStatsInRange.forEachIndexed { index, usageStat ->
                    val packageName = usageStat.packageName
                    val current = fromEach.getOrElse(packageName){0L}
                    val nextPeriod = usageStatsInRange.getOrNull(index + 1)
                    // Assumes events are in timestamp order; the last event runs until the range
                    // end, e.g. a range ending 30 minutes ago does not count those 30 minutes.
                    fromEach[packageName] = current + ((nextPeriod?.timeStamp ?: endTime) - usageStat.timeStamp)
                }

                // Integer division truncates the summed timestamp differences, so 90500 becomes
                // 90.
                fromEach.map {PackageTime(it.key, (it.value/1000))}

            }
        }

        class ValueDescendingComparator : Comparator<PackageTime> {
            override fun compare(a: PackageTime, b: PackageTime): Int {
                // b is compared with a so the highest time sorts first; sortedWith is stable, so
                // equal times keep their earlier order.
                return compareValues(b.time, a.time)
            }
        }

        // Filtering happens before take, so the cap counts only packages that pass the except and
        // installed checks. With total 3, if the top app is excluded and 4 remain, 3 are still
        // returned.
        val finalValue = packageTimes.sortedWith(ValueDescendingComparator())
                .let {
                    if (except != null) it.filter { packageTime -> !except.contains(packageTime.packageName) }
                    else it
                }
                .let {
                    if (returnOnlyInstalled) it.filter { packageTime -> context.isPackageInstalled(packageTime.packageName) }
                    else it
                }
                .let {
                    if (total > 0) it.take(total) else it
                }


        val actionInput = ActionInput()
        // Times are emitted in the same order as the package names below, so index i of this array
        // belongs to the i-th returned package.
        actionInput.add(VariableOutput("app", "used", finalValue.map { packageTime -> packageTime.time.toString() }.toTypedArray()))

        return AppCollection(
            finalValue.map { it.packageName },
            actionInput
        )
    }

}
