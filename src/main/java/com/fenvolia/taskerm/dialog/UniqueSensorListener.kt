/*
 * Collects distinct sensor readings into a caller-owned list while a shared dialog shows the
 * readings gathered so far. The dialog reference must be set before events arrive.
 */
package com.fenvolia.taskerm.dialog

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import java.util.concurrent.atomic.AtomicReference

class UniqueSensorListener(
    private val collected: ArrayList<FloatArray>,
    private val desiredNumber: Int,
    private val dialog: AtomicReference<MessageDialog?>
): SensorEventListener {
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    /**
     * Values are copied so that stored readings don't change with the event array, and
     * contentEquals compares them element by element.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        // Only readings not seen before are collected; the dialog closes once there are more than wanted
        event?.values?.copyOf()?.takeIf { current -> collected.any { it.contentEquals(current) }.not() }?.let { toPersist ->
            collected += toPersist
            val messageDialog = dialog.get()!!
            // With desiredNumber 2, the third distinct reading is still added to the list and then
            // closes the dialog. Until then the dialog shows text such as "1.0,2.0 or 3.0,4.0".
            if (collected.size > desiredNumber)
                messageDialog.dismiss()
            else
                messageDialog.updateText(collected.joinToString(" or ") { it.joinToString(",") })
        }
    }
}
