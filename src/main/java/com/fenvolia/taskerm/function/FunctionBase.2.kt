package com.fenvolia.taskerm.function

import android.content.Context
import android.content.SharedPreferences
import com.fenvolia.taskerm.util.nullIfEmpty
import com.fenvolia.taskerm.util.remove

val Context.preferencesFunctions: SharedPreferences
    get() = this.getSharedPreferences("taskerfunctionsprefs", Context.MODE_PRIVATE)

private fun getFunctionArgsSplitPattern(): Regex {
    return Regex("(([^,]+?)\\(((?:.|\n)*?)(\\),|\\)\$))|([^,]+)")
}

private fun String?.getContainsParenthesis(): Boolean {
    this ?: return false
    return this.contains("(") && this.contains(")")
}

private const val FUNCTION_OPEN = '('
private const val FUNCTION_CLOSE = ')'
private const val FUNCTION_SEPARATOR = ','
private const val SLASH_REPLACER = "SUPERDUPERSLASH####44###\$\$\$"
private const val FUNCTION_COMPONENT_SEPARATOR = "."
private const val PARENTHESIS_REPLACER_OPEN = "SUPERDUPERPARENTHESISOPEN####44###\$\$\$"
private const val PARENTHESIS_REPLACER_CLOSE = "SUPERDUPERPARENTHESISCLOSE####44###\$\$\$"
private const val COMMA_REPLACER = "SUPERDUPERCOMMA####44###\$\$\$"
internal fun String.replaceSpecialStuff(
    replaceSpecialMode: ReplaceSpecialMode,
    vararg chars: Pair<Char, String>
) = let { startingString ->
    var workingString = startingString
    chars.forEach { (charToReplace, replacer) ->
        val stringToReplace = "\\" + charToReplace
        val stringForChar = charToReplace.toString()
        workingString = when (replaceSpecialMode) {
            ReplaceSpecialMode.Reverse -> workingString.replace(replacer, stringForChar)
            ReplaceSpecialMode.Normal -> workingString.replace(stringToReplace, replacer)
            ReplaceSpecialMode.ToString -> workingString.replace(stringForChar, stringToReplace)
        }
    }
    workingString
}

internal fun getSpecials() = arrayOf(
    '\\' to SLASH_REPLACER,
    FUNCTION_SEPARATOR to COMMA_REPLACER,
    FUNCTION_OPEN to PARENTHESIS_REPLACER_OPEN,
    FUNCTION_CLOSE to PARENTHESIS_REPLACER_CLOSE
)

// Splits on top-level separators; a separator right after a closed call is skipped
private fun String?.getSplitIntoFunctionCalls(): List<String> {
    if(this == null) return emptyList()
    val result = ArrayList<String>()
    val sb = java.lang.StringBuilder()
    var parenthesisCount = 0
    var ignoringSeparator = false
    // Escaped specials ("\," "\(" "\)" "\\") become placeholder tokens first, so they are not
    // counted as separators or parentheses below; the backslash pair is listed first so "\\" is
    // consumed before it could escape a following char.
    val it = replaceSpecialStuff(ReplaceSpecialMode.Normal, *getSpecials())
    fun finishFunctionCall(){
        val finished = sb.toString()
        result.add(finished)
        sb.clear()
    }
    it.forEach {
        when {
            // After a call closes, everything up to and including the next comma is dropped, so
            // "a(1),b" yields "a(1)" and "b" with no empty entry between them.
            ignoringSeparator && it == FUNCTION_SEPARATOR -> {
                ignoringSeparator = false
                return@forEach
            }
            ignoringSeparator -> return@forEach
            it == FUNCTION_SEPARATOR && parenthesisCount == 0 -> {
                finishFunctionCall()
                return@forEach
            }
        }
        sb.append(it)
        // isNested is read before the count changes, so only the ')' that brings the depth from 1
        // back to 0 ends a call; a bare top-level ')' does not.
        parenthesisCount.apply {
            val isNested = parenthesisCount > 0
            when {
                it == FUNCTION_OPEN -> parenthesisCount += 1
                it == FUNCTION_CLOSE -> parenthesisCount -= 1
            }
            if (isNested && parenthesisCount == 0) {
                finishFunctionCall()
                ignoringSeparator = true
            }
        }
    }
    // Trailing text with no closing separator still becomes its own entry; empty input yields an
    // empty list.
    if (sb.isNotEmpty()) {
        finishFunctionCall()
    }
    return result
}

fun String?.getFunctionArgs(): List<FunctionArgs> {
    fun String.replaceSpecialsInResult() = this.replaceSpecialStuff(ReplaceSpecialMode.Reverse, *getSpecials())
    return this?.getSplitIntoFunctionCalls()?.flatMap { functionCall ->
        if(functionCall.getContainsParenthesis()) {
        // A call with nothing before '(' yields an empty description and is dropped below, after
        // the args have already been parsed.
        var description = functionCall.substringBefore(FUNCTION_OPEN).nullIfEmpty()
        // substringBeforeLast keeps inner parentheses, so "f(g(1))" gets the args string "g(1)".
        val argsString = functionCall.substringAfter(FUNCTION_OPEN).substringBeforeLast(FUNCTION_CLOSE).nullIfEmpty()
        //get args between parenthesis
        val args = argsString?.split(",")?.map { it.replaceSpecialsInResult() } ?: emptyList()
        if (description == null) return@flatMap emptyList<FunctionArgs>()
        // Only the first two dot-separated parts are used: "lib.fn" gives library "lib" and name
        // "fn", and anything after a second dot is lost.
        val libraryId = if (description.contains(FUNCTION_COMPONENT_SEPARATOR)) {
            val split = description.split(FUNCTION_COMPONENT_SEPARATOR)
            description = split[1]
            val library = split[0]
            library
        } else null

        val properArgSoLong = ArrayList<String>()

        val workingArgs = ArrayList<String>()
        var keepAdding = false

        // Regroups comma-split pieces into bracketed arrays: "[a", "b", "c]" becomes one arg
        // "a,b,c"; "[x]" becomes "x".
        fun handlePotentialArray() {
            fun String.simpleArrayStart(): Boolean = this.startsWith("[")
            fun String.simpleArrayEnd(): Boolean = this.endsWith("]")

            args.forEach { arg ->
                when {
                    arg.simpleArrayStart() -> {
                        when {
                            arg.simpleArrayEnd() -> {
                                properArgSoLong.add(
                                    arg
                                        .remove("[")
                                        .remove("]")
                                )
                                keepAdding = false
                            }
                            else -> {
                                workingArgs.clear()
                                workingArgs.add(arg.remove("["))
                                keepAdding = true
                            }
                        }
                    }
                    // A closing piece with no opening bracket is added to whatever workingArgs
                    // still holds from the last array.
                    arg.simpleArrayEnd() -> {
                        workingArgs.add(arg.remove("]"))
                        properArgSoLong.add(workingArgs.joinToString(",") { it.trim() })
                        keepAdding = false
                    }
                    else -> {
                        if (keepAdding)
                            workingArgs.add(arg)
                        else
                            properArgSoLong.add(arg)
                    }
                }
            }
        }
        handlePotentialArray()

        listOf(
            FunctionArgs(
                description,
                libraryId,
                properArgSoLong.toTypedArray()
            )
        )
    } else {
            // Text without both parentheses is taken as a plain name with no args.
            listOf(
                FunctionArgs(
                    functionCall,
                    null,
                    emptyArray(),
                    false
                )
            )
        }
    } ?: emptyList()
}
