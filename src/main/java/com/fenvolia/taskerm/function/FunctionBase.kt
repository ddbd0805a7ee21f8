/*
 * Resolves a function by name, turns its string parameters into a typed input object, runs it and
 * wraps the outcome; it also parses call text into FunctionArgs. Parsing has three steps.
 * Backslash-escaped specials are first replaced by placeholder tokens. The text is then split into
 * top-level calls by tracking parenthesis depth. Each call is then split into a component, a name
 * and comma-separated parameters, with the tokens turned back into plain characters. At run time,
 * get maps FunctionArgs to a subclass, and doIt builds the input through getInput from
 * FunctionInput-annotated properties before handing it to the abstract doIt.
 */
package com.fenvolia.taskerm.function

import android.content.Context
import android.content.SharedPreferences
import com.fenvolia.taskerm.util.App
import com.fenvolia.taskerm.util.AppBasic
import com.fenvolia.taskerm.util.ReflectionHelper
import com.fenvolia.taskerm.util.Result
import com.fenvolia.taskerm.util.Results
import com.fenvolia.taskerm.util.capitalize
import com.fenvolia.taskerm.util.ThrowableErrorInfo
import com.fenvolia.taskerm.util.getFormattedString
import com.fenvolia.taskerm.util.toEnum
import com.fenvolia.taskerm.util.tryOrNull
import java.io.File
import net.ixletro.android.taskerm.ExecuteService
import com.fenvolia.taskerm.util.nullIfEmpty
import com.fenvolia.taskerm.util.remove

abstract class FunctionBase<TInput, TOutput> {

    companion object {
        @JvmStatic
        fun get(args: FunctionArgs): FunctionBase<*, *> {
            val capitalized = args.name.capitalize()
            val clazz = try {
                Class.forName("com.fenvolia.taskerm.function.$capitalized")
            } catch (ex: Throwable) {
                null
            } ?: throw RuntimeException("${args.name} is not a valid function name")
            val instance = try {
                clazz.newInstance() as FunctionBase<*, *>?
            } catch (e: Throwable) {
                throw RuntimeException("${args.name}: couldn't create instance")
            }
            return instance ?: throw RuntimeException("${args.name}: null instance")
        }

        /**
         * The getter builds a new list of fresh instances on every access.
         */
        @JvmStatic
        val all: List<FunctionBase<*, *>>
            get() = listOf(
                LocationsDistance(),
                AddThrottleNotifications(),
                RemoveThrottleNotifications(),
                GetThrottledNotifications(),
                GetCurrentAppAndActivity(),
                ShortcutDialog(),
                UninstallApp(),
                CheckRoot(),
                CheckADBWifi(),
                GetSims(),
                StopVibrate(),
                WireGuardSetTunnel(),
                WaitForFileEvent(),
                FilePathToContentUri()
            )

        /**
         * True if any call parsed from s resolves to exactly functionClass, so subclasses do not
         * match; names that get rejects go through tryOrNull, and a null instance never matches.
         */
        @JvmStatic
        fun <T : FunctionBase<*, *>> callsFunction(s: String?, functionClass: Class<T>): Boolean {
            return s.getFunctionArgs().any { functionArgs ->
                val functionBase = tryOrNull { get(functionArgs) }
                functionBase?.javaClass == functionClass
            }
        }
    }

    /**
     * Keeps a converted value with its parameter index and the declared property type, so the
     * constructor is looked up by declared types even when a value is null.
     */
    private class InputValue(
        val value: Any?,
        val index: Int,
        val type: Class<*>
    )

    protected abstract val nameResId: Int
    abstract val outputClass: Class<TOutput>
    protected abstract val inputClass: Class<TInput>
    /**
     * Subclasses do their work here; the public overload below reaches it only after the input has
     * been built.
     */
    abstract fun doIt(context: Context, input: TInput): TOutput
    /**
     * The default means no permissions are needed.
     */
    protected open fun getPermissions(context: Context, input: TInput): Array<String>? = null

    // Converts the string parameters into constructor arguments of the input class, ordered by their annotated index
    private fun getInput(p: Array<String>, context: Context): TInput {

        val propertiesAndAnnotations = this.propertiesAndAnnotations

        return propertiesAndAnnotations
            .map { propertyAndAnnotation ->
                val parameterType = propertyAndAnnotation.propertyType
                val index = propertyAndAnnotation.annotation.index
                // Each annotation index reads that position of p; an index past the end throws,
                // which doIt turns into an error result and getPermissions turns into null.
                val value = p[index]
                // Types not listed here become null, and the constructor lookup still uses the
                // declared type for them.
                val translatedValue = when {
                    parameterType.isEnum -> value.toEnum(parameterType)
                    parameterType == String::class.java -> value
                    // toBoolean gives true only for "true" in any letter case; every other text,
                    // including empty, gives false.
                    parameterType == Boolean::class.javaObjectType || parameterType == Boolean::class.java -> value.toBoolean()
                    // Files are resolved only through ExecuteService; with any other context the
                    // value is null.
                    parameterType == File::class.java -> if (context is ExecuteService) {
                        context.getSDPath(value, "Tasker Function", false, true, true)
                    } else null
                    parameterType == Int::class.java || parameterType == Int::class.javaObjectType -> {
                        // The message counts parameters from 1, so "abc" at index 0 is reported as
                        // Parameter 1.
                        value.toIntOrNull() ?: throw ExceptionFunctions("Parameter ${index + 1} should be a number but cannot be converted to it")
                    }
                    parameterType == Long::class.java || parameterType == Long::class.javaObjectType -> {
                        value.toLongOrNull() ?: throw ExceptionFunctions("Parameter ${index + 1} should be a number but cannot be converted to it")
                    }
                    parameterType == AppBasic::class.java -> {
                        try {
                            App.get(context, value)
                        } catch (e: Exception) {
                            throw ExceptionFunctions("Parameter ${index + 1} should be an app but cannot be converted to it: ${e.message}")
                        }
                    }
                    else -> null
                }
                InputValue(translatedValue, index, parameterType)
            }.sortedBy {
                it.index
            }.let {
                val parameterizedTypes = it.map { param -> param.type }
                val parameterizedValues = it.map { param -> param.value }
                // inputClass needs a public constructor whose parameter types match the declared
                // property types exactly and in index order; otherwise getConstructor throws.
                val constructor = inputClass.getConstructor(*parameterizedTypes.toTypedArray())
                constructor.newInstance(*parameterizedValues.toTypedArray())
            }
    }

    /**
     * Any Exception from conversion or from the function becomes an error Result instead of
     * propagating; Throwables that are not Exceptions are not caught here.
     */
    fun doIt(service: ExecuteService, p: Array<String>): Result =
        try {
            val input = getInput(p, service)
            Results.success(doIt(service, input))
        } catch (e: Exception) {
            Results.error(ThrowableErrorInfo(e))
        }

    /**
     * A conversion failure gives null, the same value the default getPermissions returns when no
     * permissions are needed.
     */
    fun getPermissions(context: Context, p: Array<String>): Array<String>? = try {
        getPermissions(context, getInput(p, context))
    } catch (e: Exception) {
        null
    }

    fun getName(context: Context) = nameResId.getFormattedString(context)

    /**
     * Recomputed by reflection on every access; getInput reads it once per call.
     */
    val propertiesAndAnnotations
        get() = ReflectionHelper.getPropertyAccessors(inputClass, FunctionInput::class.java)
}

val Context.preferencesFunctions: SharedPreferences
    get() = this.getSharedPreferences("taskerfunctionsprefs", Context.MODE_PRIVATE)

private fun getFunctionArgsSplitPattern(): Regex {
    return Regex("(([^,]+?)\\(((?:.|\n)*?)(\\),|\\)\$))|([^,]+)")
}

/**
 * Both characters count wherever they appear and in either order; null gives false.
 */
private fun String?.getContainsParenthesis(): Boolean {
    this ?: return false
    return this.contains("(") && this.contains(")")
}

private const val FUNCTION_OPEN = '('
private const val FUNCTION_CLOSE = ')'
private const val FUNCTION_SEPARATOR = ','
/**
 * Placeholder tokens stand for escaped characters while text is split; Reverse turns every
 * occurrence back into the plain character, so input that already contains a token is changed too.
 */
private const val SLASH_REPLACER = "SUPERDUPERSLASH####44###\$\$\$"
private const val FUNCTION_COMPONENT_SEPARATOR = "."
private const val PARENTHESIS_REPLACER_OPEN = "SUPERDUPERPARENTHESISOPEN####44###\$\$\$"
private const val PARENTHESIS_REPLACER_CLOSE = "SUPERDUPERPARENTHESISCLOSE####44###\$\$\$"
private const val COMMA_REPLACER = "SUPERDUPERCOMMA####44###\$\$\$"
/**
 * Applies each pair in order. Normal turns backslash plus char into its token, Reverse turns
 * tokens into the plain char, and ToString puts a backslash before each plain char. Example: a\,b
 * in Normal becomes a, COMMA_REPLACER, b, which survives a split on commas, and Reverse then gives
 * a,b.
 */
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

/**
 * The backslash pair comes first. In Normal mode a doubled backslash becomes its token before \,
 * is read, so \\, means a literal backslash followed by a real separator. In ToString mode
 * backslashes are doubled before the other pairs add new ones.
 */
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
    // Escapes become tokens first, so escaped commas and parentheses neither split the text nor
    // change the depth.
    val it = replaceSpecialStuff(ReplaceSpecialMode.Normal, *getSpecials())
    fun finishFunctionCall(){
        val finished = sb.toString()
        result.add(finished)
        sb.clear()
    }
    it.forEach {
        when {
            // After a call closes, every character up to and including the next separator is
            // dropped.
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
        parenthesisCount.apply {
            // isNested is taken before the update, so a call ends on the ')' that brings the depth
            // from 1 back to 0. Example: a(1,2),b gives a(1,2) and b, and the inner comma is kept
            // because the depth is 1 there.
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
    // The last segment has no separator after it; an empty string adds nothing.
    if (sb.isNotEmpty()) {
        finishFunctionCall()
    }
    return result
}

fun String?.getFunctionArgs(): List<FunctionArgs> {
    fun String.replaceSpecialsInResult() = this.replaceSpecialStuff(ReplaceSpecialMode.Reverse, *getSpecials())
    return this?.getSplitIntoFunctionCalls()?.flatMap { functionCall ->
        if(functionCall.getContainsParenthesis()) {
        var description = functionCall.substringBefore(FUNCTION_OPEN).nullIfEmpty()
        // Parameters lie between the first '(' and the last ')'. Splitting on commas is safe here
        // because escaped commas are still tokens, and each piece is turned back with Reverse.
        val argsString = functionCall.substringAfter(FUNCTION_OPEN).substringBeforeLast(FUNCTION_CLOSE).nullIfEmpty()
        //get args between parenthesis
        val args = argsString?.split(",")?.map { it.replaceSpecialsInResult() } ?: emptyList()
        // A call with nothing before '(' yields no FunctionArgs.
        if (description == null) return@flatMap emptyList<FunctionArgs>()
        // For lib.name, the first piece is the component and the second is the name; any further
        // dot-separated pieces are not used.
        val libraryId = if (description.contains(FUNCTION_COMPONENT_SEPARATOR)) {
            val split = description.split(FUNCTION_COMPONENT_SEPARATOR)
            description = split[1]
            val library = split[0]
            library
        } else null

        val properArgSoLong = ArrayList<String>()

        val workingArgs = ArrayList<String>()
        var keepAdding = false

        // Rejoins bracketed lists: the pieces from "[a" through " c]" become one parameter, joined
        // by commas with each piece trimmed.
        fun handlePotentialArray() {
            fun String.simpleArrayStart(): Boolean = this.trimStart().startsWith("[")
            fun String.simpleArrayEnd(): Boolean = this.endsWith("]")

            args.forEach { arg ->
                when {
                    arg.simpleArrayStart() -> {
                        when {
                            // A piece that both opens and closes a bracket stays a single
                            // parameter.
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
                    arg.simpleArrayEnd() -> {
                        workingArgs.add(arg.remove("]"))
                        properArgSoLong.add(workingArgs.joinToString(",") { it.trim() })
                        keepAdding = false
                    }
                    else -> {
                        // Between an opening and a closing piece, arguments collect in
                        // workingArgs; outside a bracket, each argument is its own parameter.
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
            // The whole call text becomes the name, and no component is split off.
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
