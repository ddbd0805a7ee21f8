/*
 * Wraps a nullable clipboard string with equality and hash based only on that text; isEmpty treats
 * null and "" alike.
 */
package com.fenvolia.taskerm.clipboard

class ClipboardText(val text: String?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ClipboardText

        if (text != other.text) return false

        return true
    }

    override fun hashCode(): Int {
        return text?.hashCode() ?: 0
    }

    val isEmpty get() = text.isNullOrEmpty()
}
