/*
 * Turns any DialogMessage from the ADB_WIFI permission dialog into a SuccessResult, ignoring its
 * content.
 */
package com.fenvolia.taskerm.util

import com.fenvolia.taskerm.dialog.DialogMessage

internal object AdbWifiResultMapper {
	fun map(it: DialogMessage): SuccessResult = SuccessResult()
}
