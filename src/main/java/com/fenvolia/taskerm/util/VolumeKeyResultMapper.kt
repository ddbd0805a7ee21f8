/*
 * Turns any DialogMessage from the volume long-press dialog into a SuccessResult, ignoring its
 * content.
 */
package com.fenvolia.taskerm.util

import com.fenvolia.taskerm.dialog.DialogMessage

internal object VolumeKeyResultMapper {
	fun map(it: DialogMessage): SuccessResult = SuccessResult()
}
