/*
 * Turns any DialogMessage from the secure-settings grant dialog into a SuccessResult, ignoring its
 * content.
 */
package com.fenvolia.taskerm.util

import com.fenvolia.taskerm.dialog.DialogMessage

internal object SecureSettingsResultMapper {
	fun map(it: DialogMessage): SuccessResult = SuccessResult()
}
