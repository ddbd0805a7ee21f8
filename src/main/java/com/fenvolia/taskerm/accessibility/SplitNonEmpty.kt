/*
 * Splits a colon-separated setting into a mutable list and drops empty pieces; for example "a::b:"
 * gives [a, b] and "" gives [].
 */
package com.fenvolia.taskerm.accessibility

import io.reactivex.functions.Function

class SplitNonEmpty : Function<String, MutableList<String>> {
    companion object {
        val instance = SplitNonEmpty()
    }

    override fun apply(v: String) = v.split(":").filter { it.isNotEmpty() }.toMutableList()

}
