/*
 * Turns any DialogMessage from the media-key listener dialog into a SuccessResult, ignoring its
 * content.
 */
package com.fenvolia.taskerm.util

import com.fenvolia.taskerm.dialog.DialogMessage

internal object MediaKeyResultMapper {
	fun map(it: DialogMessage): SuccessResult = SuccessResult()
}
