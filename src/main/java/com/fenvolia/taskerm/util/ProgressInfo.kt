/*
 * Carries one progress update; progress and max repeat current and total. With a total of 100,
 * sleep becomes true once current reaches 100, and with a null total it stays false.
 */
package com.fenvolia.taskerm.util

/**
 * One progress update: current out of total, where a null total means the size is not known. A
 * message, when given, is shown in place of the text built from the numbers.
 */
data class ProgressInfo @JvmOverloads constructor(
    val total: Long?,
    val current: Long,
    val indeterminate: Boolean = false,
    val message: String? = null
) {
    val progress get() = current
    val max get() = total
    /** A finished transfer: its notification stays a moment, then goes. */
    val sleep get() = total != null && current >= total
}
