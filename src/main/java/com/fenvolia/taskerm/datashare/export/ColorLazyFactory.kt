package com.fenvolia.taskerm.datashare.export

import com.fenvolia.taskerm.coroutines.ActivityScope

/**
 * Supplies a new ActivityScope each time it is invoked, used as the lazy initializer.
 */
object ColorLazyFactory: (() -> ActivityScope) {
    override fun invoke() = ActivityScope()
}
