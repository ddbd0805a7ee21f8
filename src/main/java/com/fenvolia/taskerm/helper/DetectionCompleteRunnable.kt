/*
 * An Rx Action whose run only logs, under tag "M", that Bluetooth device detection completed.
 */
package com.fenvolia.taskerm.helper

import io.reactivex.functions.Action
import net.ixletro.android.taskerm.Logger

internal object DetectionCompleteRunnable : Action {
    override fun run() {
        Logger.info("M", "btDevicePublisher device detection complete")
    }
}
