/*
 * Predicate that passes only EnabledMarker events, used to pick the enable confirmation from the
 * event bus.
 */
package com.fenvolia.taskerm.accessibility

import io.reactivex.functions.Predicate

class EnabledMarkerFilter : Predicate<Any> {

    companion object {
        val instance = EnabledMarkerFilter()
    }

    override fun test(it: Any): Boolean {
        return it is AccessibilityServiceToggle.EnabledMarker
    }
}
