/*
 * Returns the value of the event's string argument 1 only for events with code 222; any other
 * code, or a missing argument, yields null.
 */
package com.fenvolia.taskerm.helper

import net.ixletro.android.taskerm.EventContext

internal class ValueTextProvider(private val event: EventContext) : () -> String? {
    override fun invoke(): String? {
        if (event.code != 222) return null
        return event.getStringArg(1)?.value
    }
}
