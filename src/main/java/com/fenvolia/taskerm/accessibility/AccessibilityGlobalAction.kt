/*
 * Wraps one global action in a Single, so connecting the service and running the action happen
 * only on subscription, on whatever thread the subscriber uses.
 */
package com.fenvolia.taskerm.accessibility

import android.content.Context
import io.reactivex.Single
import net.ixletro.android.taskerm.MyAccessibilityService

/**
 * Performs an AccessibilityService global action (such as 8, lock screen) through the app's
 * accessibility service, turning the service on first when it is off and the secure settings
 * permission allows it.
 */
object AccessibilityGlobalAction {
    @JvmStatic
    fun performGlobalAction(context: Context, action: Int): Single<Boolean> = Single.fromCallable {
        if (!MyAccessibilityService.isConnected(context)) {
            val toggler = AccessibilityTogglerTasker(context)
            // blockingGet holds this thread until enable completes; without the permission,
            // runGlobalAction is still called with the service off, and its Boolean is what the
            // Single emits.
            if (toggler.hasPermission()) toggler.enable().blockingGet()
        }
        MyAccessibilityService.runGlobalAction(action)
    }
}
