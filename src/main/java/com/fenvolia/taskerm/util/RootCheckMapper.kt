/*
 * Maps the root check's `Boolean` to a `Result`. `true` gives `SuccessResult`, and `false` gives a
 * `MessageError` with the no-root message formatted using the requester's context.
 */
package com.fenvolia.taskerm.util

import io.reactivex.functions.Function
import net.ixletro.android.taskerm.R

class RootCheckMapper(private val checkMap: PermissionCheckMap) : Function<Boolean, Result> {
    override fun apply(t: Boolean): Result {
        return t.toRootResult()
    }

    private fun Boolean.toRootResult(): Result =
        if (this) SuccessResult()
        else MessageError(
            getFormattedString(
                R.string.f_no_root,
                checkMap.requester.context
            )
        )

}
