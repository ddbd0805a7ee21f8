/*
 * Base for app finders whose parameter has the form last(...). It gives subclasses three helpers:
 * parsing that parameter into a range with its direction, a check deciding whether a returned
 * package should be set, and ordered de-duplication of package lists.
 */
package com.fenvolia.taskerm.action.audio

import android.content.Context
import com.fenvolia.taskerm.util.remove
import com.fenvolia.taskerm.util.isPackageInstalled

abstract class LastParamAction(service: Context) : AppFinder(service) {

    protected class LastRange (val range: IntRange, val ascending: Boolean)
    /**
     * Strips "last(" and ")", splits on ":" into one or two numbers and drops any "s" from each.
     * For example, "last(3:1)" gives 1..3 with ascending false, and "last(2s)" gives 2..2, also
     * not ascending. Non-numbers or more than two parts throw.
     */
    protected fun String.parseLast(): LastRange {
        val lastString = this.remove("last(").remove(")")
        val numbers = if (!lastString.contains(":")) {
            arrayOf(lastString)
        } else {
            lastString.split(":").toTypedArray()
        }.map { it.remove("s").toIntOrNull() ?: throw RuntimeException("last's parameter has to be a number or a range (separated by :)") }

        if (numbers.size > 2 || numbers.isEmpty()) throw RuntimeException("last's parameter has to be a number or a range (separated by :)")

        val first = numbers.first()
        val last = if (numbers.size == 1) first else numbers[1]
        val ascending = first < last
        /**
         * The range is always low to high; the original direction is kept only in ascending.
         */
        val range = if (ascending) first..last else last..first
        return LastRange(range, ascending)
    }

    /**
     * True only when running apps are requested and the package is null or not installed.
     */
    protected fun shouldSet(packageReturned: String?, returnTypeRunningApps: Boolean) = returnTypeRunningApps && (packageReturned?.let { !context.isPackageInstalled(it) } ?: true)

    /**
     * distinct keeps first occurrences; the result is reversed when ascending is true.
     */
    protected fun List<String>.distinctOrdered(orderAscending: Boolean): List<String> {
        return distinct().let { if (orderAscending) it.reversed() else it }
    }
}
