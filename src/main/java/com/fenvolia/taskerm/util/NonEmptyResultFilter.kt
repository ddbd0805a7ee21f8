/*
 * An Rx predicate that is true only when a `PermissionRequestResult` carries at least one
 * permission, so empty results can be dropped.
 */
package com.fenvolia.taskerm.util

import com.fenvolia.taskerm.util.PermissionRequester.PermissionRequestResult
import io.reactivex.functions.Function

object NonEmptyResultFilter : Function<PermissionRequestResult, Boolean> {
    override fun apply(t: PermissionRequestResult): Boolean {
        return t.permissions.isNotEmpty()
    }
}
