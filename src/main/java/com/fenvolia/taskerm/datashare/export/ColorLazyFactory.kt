package com.fenvolia.taskerm.datashare.export

import com.fenvolia.taskerm.coroutine.CoroutineScopeHolder

/**
 * Supplies a new CoroutineScopeHolder each time it is invoked, used as the lazy initializer.
 */
object ColorLazyFactory: (() -> CoroutineScopeHolder) {
    override fun invoke() = CoroutineScopeHolder()
}
