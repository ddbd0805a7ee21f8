/*
 * Resolves the stored name to a FileEventType on invoke; an unknown name makes valueOf throw
 * IllegalArgumentException.
 */
package com.fenvolia.taskerm.helper

import com.fenvolia.taskerm.util.FileEventType

internal class EnumResolver(private val name: String) : () -> FileEventType {
    override fun invoke(): FileEventType = FileEventType.valueOf(name)
}
