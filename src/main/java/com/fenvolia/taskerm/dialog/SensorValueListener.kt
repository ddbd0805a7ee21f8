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
        // Every component is kept in place, so [0.0, 1.5, 0.0] stays [0.0, 1.5, 0.0]; the values
        // are copied because the event's array may be reused.
        val newFloats = event?.values?.copyOf()
        if (selected.get() == true) first.set(newFloats)
        else second.set(newFloats)
        // The dialog must already be set before the sensor is registered, or this throws.
        dialog.get()!!.updateText(newFloats?.joinToString("\n") ?: "No Value")
    }
}
