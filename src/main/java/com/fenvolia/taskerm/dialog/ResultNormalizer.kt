/*
 * Maps any Result to a GenericResult of String and StringErrorInfo so that later steps deal with
 * one type.
 */
package com.fenvolia.taskerm.dialog

import com.fenvolia.taskerm.util.GenericResult
import com.fenvolia.taskerm.util.MessageError
import com.fenvolia.taskerm.util.Result
import com.fenvolia.taskerm.util.StringErrorInfo
import io.reactivex.functions.Function

object ResultNormalizer : Function<Result, GenericResult<String, StringErrorInfo>> {
    /**
     * A GenericResult passes through with an unchecked cast. A MessageError becomes a failed
     * result carrying its message, and anything else fails with "Unknown error".
     */
    override fun apply(it: Result): GenericResult<String, StringErrorInfo> = when (it) {
        is GenericResult<*, *> -> it as GenericResult<String, StringErrorInfo>
        is MessageError -> GenericResult<String, StringErrorInfo>(false, null, StringErrorInfo(it.message))
        else -> GenericResult<String, StringErrorInfo>(false, null, StringErrorInfo("Unknown error"))
    }
}
