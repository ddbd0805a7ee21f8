/*
 * Predicate that passes only DisabledMarker events, used to pick the disable confirmation from the
 * event bus.
 */
package com.fenvolia.taskerm.accessibility

import io.reactivex.functions.Predicate

class DisabledMarkerFilter : Predicate<Any> {
    companion object {
        val instance = DisabledMarkerFilter()
    }

    override fun test(it: Any): Boolean {
        return it is AccessibilityServiceToggle.DisabledMarker
    }
}
