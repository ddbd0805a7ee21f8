/*
 * Turns any DialogMessage from the DUMP permission dialog into a SuccessResult, ignoring its
 * content.
 */
package com.fenvolia.taskerm.util

import com.fenvolia.taskerm.dialog.DialogMessage

internal object DumpResultMapper {
	fun map(it: DialogMessage): SuccessResult = SuccessResult()
}
