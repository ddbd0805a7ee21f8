/*
 * Predicate that accepts an event only when its code equals 2075.
 */
package com.fenvolia.taskerm.helper

import net.ixletro.android.taskerm.EventContext

internal object EventCodeFilter : (EventContext) -> Boolean {
    override fun invoke(event: EventContext): Boolean {
        return event.code == 2075
    }
}
