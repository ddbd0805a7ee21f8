/*
 * Ties the generic accessibility service toggle to the app's own service class.
 */
package com.fenvolia.taskerm.accessibility

import android.content.Context
import net.ixletro.android.taskerm.MyAccessibilityService

/**
 * Toggles the app's own accessibility service; it counts as enabled while the service is
 * connected.
 */
class AccessibilityTogglerTasker(context: Context) : AccessibilityServiceToggle(context, MyAccessibilityService::class.java) {
    /**
     * The state comes only from isConnected, so this override never returns null despite the
     * nullable type.
     */
    override fun isEnabled(): Boolean? = MyAccessibilityService.isConnected(context)
}
