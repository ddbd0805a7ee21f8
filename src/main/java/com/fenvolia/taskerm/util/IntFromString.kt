/*
 * Parses the text once, at construction: "-12" gives -12, while "12.0", " 12" or a value beyond
 * Int's range throw.
 */
package com.fenvolia.taskerm.util

/**
 * A whole number read from text. Construction throws NumberFormatException when the text is not
 * one.
 */
class IntFromString(text: String) {
    val number: Int = text.toInt()
}
