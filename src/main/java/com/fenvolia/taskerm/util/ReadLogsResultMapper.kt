/*
 * Turns any DialogMessage from the READ_LOGS permission dialog into a SuccessResult, ignoring its
 * content.
 */
package com.fenvolia.taskerm.util

import com.fenvolia.taskerm.dialog.DialogMessage

internal object ReadLogsResultMapper {
	fun map(it: DialogMessage): SuccessResult = SuccessResult()
}
