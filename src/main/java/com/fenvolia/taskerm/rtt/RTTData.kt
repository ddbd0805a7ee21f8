/*
 * Holds one Wi-Fi RTT ranging reading: the device MAC plus distance and its standard deviation,
 * both in millimetres from RangingResult. Two readings match when the distance ranges overlap
 * after each is widened by its deviation and an extra allowance.
 */
package com.fenvolia.taskerm.rtt

import android.net.wifi.rtt.RangingResult
import android.support.annotation.Keep

@Keep
data class RTTData(val mac: String, val distance: Int, val deviation: Int) {

    /**
     * A missing MAC becomes "unknown", so such readings can match only each other.
     */
    internal constructor(rangingResult: RangingResult) : this(rangingResult.macAddress?.toString()
            ?: "unknown",
            rangingResult.distanceMm,
            rangingResult.distanceStdDevMm)

    // Two readings of the same device match when their distance ranges, widened by the deviation, overlap
    fun matches(other: RTTData, extraDeviation: Int): Boolean {
        if (this.mac != other.mac) return false

        // The nearer reading's upper bound is compared with the farther one's lower bound. For
        // example, 1000±100 against 1250±100 with extra 50 gives 1150 > 1100, which is a match.
        // Equal bounds do not match.
        val sorted = if (distance < other.distance) Pair(this, other) else Pair(other, this)
        val first = sorted.first
        val last = sorted.second

        return first.getDistancePlusDeviation(extraDeviation) > last.getDistanceMinusDeviation(extraDeviation)
    }


    private fun getDeviationWithAdjustment(extraDeviation: Int) =
        deviation + extraDeviation

    private fun getDistanceMinusDeviation(extraDeviation: Int) =
        distance - getDeviationWithAdjustment(extraDeviation)

    private fun getDistancePlusDeviation(extraDeviation: Int) =
        distance + getDeviationWithAdjustment(extraDeviation)
}
