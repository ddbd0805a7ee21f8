/*
 * Describes a named room by its stored RTT readings. A reading is in the room when any stored
 * reading matches it. Equality and hashing use the name alone.
 */
package com.fenvolia.taskerm.rtt

import android.support.annotation.Keep

@Keep
class RTTRoom(val name: String, val readings: RTTReadings) {

    fun isInRoom(reading: RTTReading, extraDeviation: Int = 0): Boolean =
            readings.any { it.matches(reading, extraDeviation) }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RTTRoom

        return name == other.name
    }

    override fun hashCode(): Int = name.hashCode()

    fun getMacs(): List<String> = readings.getMacs()
}
