/*
 * Fires the registered FingerprintGestureEvent from the accessibility service for one fingerprint
 * gesture code. The config carries four swipe-direction flags decoded from the code, while the
 * output carries the raw code together with the service.
 */
package com.fenvolia.taskerm.event.hardware

import android.accessibilityservice.FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_DOWN
import android.accessibilityservice.FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_LEFT
import android.accessibilityservice.FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_RIGHT
import android.accessibilityservice.FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_UP
import android.annotation.TargetApi
import android.os.Build
import com.fenvolia.taskerm.event.EventRegistry
import net.ixletro.android.taskerm.MyAccessibilityService

/**
 * Each flag compares the code with a different gesture constant, so at most one is true, and an
 * unknown code gives four false flags.
 */
fun MyAccessibilityService.fireFingerprintGesture(gesture: Int) {
    // The cast throws if no FingerprintGestureEvent is registered.
    val fingerprintEvent = EventRegistry.getAllEvents().values.firstOrNull {
        it is FingerprintGestureEvent
    } as FingerprintGestureEvent

    fingerprintEvent.trigger(
        this,
        null,
        FingerprintGestureConfig(
            gesture.isSwipeLeft,
            gesture.isSwipeRight,
            gesture.isSwipeUp,
            gesture.isSwipeDown,
            OutputFingerprintGesture::class.java
        ),
        OutputFingerprintGesture(
            this, gesture
        ),
        null,
        null
    )
}

/**
 * The FINGERPRINT_GESTURE_SWIPE_* constants exist from API 26 (O) on; the annotation only silences
 * lint's API-level check and adds no runtime guard.
 */
@get:TargetApi(Build.VERSION_CODES.O) private val Int.isSwipeUp get() = this == FINGERPRINT_GESTURE_SWIPE_UP
@get:TargetApi(Build.VERSION_CODES.O) private val Int.isSwipeDown get() = this == FINGERPRINT_GESTURE_SWIPE_DOWN
@get:TargetApi(Build.VERSION_CODES.O) private val Int.isSwipeRight get() = this == FINGERPRINT_GESTURE_SWIPE_RIGHT
@get:TargetApi(Build.VERSION_CODES.O) private val Int.isSwipeLeft get() = this == FINGERPRINT_GESTURE_SWIPE_LEFT
