/*
 * Builds a dialog item labelled with the sensor's displayName from the util extension.
 */
package com.fenvolia.taskerm.dialog

import android.hardware.Sensor
import com.fenvolia.taskerm.util.displayName

object SensorItemMapper : (Sensor) -> DialogItem {
    override fun invoke(sensor: Sensor): DialogItem {
        return DialogItem(sensor.displayName)
    }
}
