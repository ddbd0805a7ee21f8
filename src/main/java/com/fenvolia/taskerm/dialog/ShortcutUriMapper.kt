/*
 * Turns a shortcut Result into its Intent as a URI string produced by toUri(0).
 */
package com.fenvolia.taskerm.dialog

import android.content.Intent
import com.fenvolia.taskerm.util.GenericResult
import com.fenvolia.taskerm.util.Result
import io.reactivex.Single
import io.reactivex.functions.Function

object ShortcutUriMapper : Function<Result, Single<String>> {
    /**
     * A successful result whose payload is null fails with "No shortcut data", and an unsuccessful
     * one fails with "Couldn't get shortcut".
     */
    override fun apply(it: Result): Single<String> =
        if (it.isSuccess) {
            ((it as GenericResult<*, *>).payload as Intent?)?.let { it2 -> Single.just(it2.toUri(0)) } ?: Single.error(RuntimeException("No shortcut data"))
        }
        else
            Single.error(RuntimeException("Couldn't get shortcut"))
}
