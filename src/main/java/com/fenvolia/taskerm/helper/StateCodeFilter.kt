/*
 * Predicate that accepts a state only when its code equals 186.
 */
package com.fenvolia.taskerm.helper

import net.ixletro.android.taskerm.StateContext

internal object StateCodeFilter : (StateContext) -> Boolean {
    override fun invoke(state: StateContext): Boolean {
        return state.code == 186
    }
}
