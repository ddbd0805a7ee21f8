/*
 * Adapts a Kotlin `() -> Result` function to `Callable` so `Single.fromCallable` can run it.
 */
package com.fenvolia.taskerm.util

import java.util.concurrent.Callable

class CallableWrapper(private val callable: () -> Result) : Callable<Result> {
    override fun call(): Result {
        return callWrapped()
    }

    private fun callWrapped() = callable.invoke()
}
