/*
 * Replaces any read error with an empty string, which SplitNonEmpty then turns into an empty list.
 */
package com.fenvolia.taskerm.accessibility

import io.reactivex.Single
import io.reactivex.functions.Function

class ErrorToEmpty : Function<Throwable, Single<String>> {
    companion object {
        val instance = ErrorToEmpty()
    }

    override fun apply(v: Throwable) = Single.just("")
}
