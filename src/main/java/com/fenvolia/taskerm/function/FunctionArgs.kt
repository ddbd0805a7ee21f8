/*
 * Holds one parsed function call (an optional component, a name and its string parameters) and
 * turns it back into call text. When the text is rebuilt, each parameter gets a backslash before
 * any backslash, comma or parenthesis, so the result can be split again into the same parameters.
 */
package com.fenvolia.taskerm.function

class FunctionArgs(val name: String, val component: String?, val parameters: Array<String>, val hasParenthesis: Boolean = true) {
    val functionTextForToString by lazy {
        val mode = ReplaceSpecialMode.ToString
        parameters.joinToString(",") {
            it.replaceSpecialStuff(mode, *getSpecials())
        }
    }
    val functionText by lazy {
        parameters.joinToString(",")
    }
    val trimmedParameters by lazy {
        parameters.map { it.trim() }.toTypedArray()
    }

    override fun toString(): String {
        // A call parsed without parentheses is rendered as the bare name.
        val parenthesisOpen = if(hasParenthesis) "(" else ""
        val parenthesisClose = if(hasParenthesis) ")" else ""
        val full = "$name$parenthesisOpen$functionTextForToString$parenthesisClose"
        return if (component != null) "$component.$full" else full
    }

    companion object {
        @JvmStatic
        fun replaceSpecialCharactersForInput(functionText: String): String {
            val mode = ReplaceSpecialMode.ToString
            return functionText.replaceSpecialStuff(mode, *getSpecials())
        }
    }
}
