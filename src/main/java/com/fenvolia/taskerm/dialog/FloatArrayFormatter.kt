/*
 * Turns floats into text with one value per line, each formatted to 5 decimals. A leading newline
 * always comes first, and null input gives "\nnull".
 */
package com.fenvolia.taskerm.dialog

import com.fenvolia.taskerm.util.formatDecimal

object FloatArrayFormatter : (FloatArray?) -> String {
    override fun invoke(floats: FloatArray?): String {
        return "\n${
            floats?.joinToString("\n") {
                it.formatDecimal(5)
            }
        }"
    }
}
