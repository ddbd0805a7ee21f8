package com.fenvolia.taskerm.dialog

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import java.util.concurrent.atomic.AtomicReference

/**
 * Routes each sensor reading to one of two shared slots, chosen by the selected flag.
 */
class SensorValueListener(
    private val selected: AtomicReference<Boolean?>,
    private val first: AtomicReference<FloatArray?>,
    private val second: AtomicReference<FloatArray?>,
    private val dialog: AtomicReference<MessageDialog?>
) : SensorEventListener {
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    override fun onSensorChanged(event: SensorEvent?) {
        // Zero components are dropped, so [0.0, 1.5, 0.0] becomes [1.5] and an all-zero reading
        // becomes an empty array.
        val newFloats = event?.values?.filter { it != 0.0f }?.toFloatArray()
        if (selected.get() == true) first.set(newFloats)
        else second.set(newFloats)
        // The dialog must already be set before the sensor is registered, or this throws.
        dialog.get()!!.updateText(newFloats?.joinToString("\n") ?: "No Value")
    }
}
