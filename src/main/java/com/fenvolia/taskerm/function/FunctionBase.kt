package com.fenvolia.taskerm.function

import android.content.Context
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

abstract class FunctionBase<TInput, TOutput> {

    companion object {
        @JvmStatic
        fun get(args: FunctionArgs): FunctionBase<*, *> {
            val capitalized = args.name.capitalize()
            val clazz = try {
                // The function name, capitalized, must match a class name in this package; any
                // lookup failure is reported as an invalid name.
                Class.forName("com.fenvolia.taskerm.function.$capitalized")
            } catch (ex: Throwable) {
                null
            } ?: throw RuntimeException("${args.name} is not a valid function name")
            val instance = try {
                // Needs a public no-argument constructor; a class that is not a FunctionBase fails
                // the cast and is reported as "couldn't create instance".
                clazz.newInstance() as FunctionBase<*, *>?
            } catch (e: Throwable) {
                throw RuntimeException("${args.name}: couldn't create instance")
            }
            return instance ?: throw RuntimeException("${args.name}: null instance")
        }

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

        @JvmStatic
        fun <T : FunctionBase<*, *>> callsFunction(s: String?, functionClass: Class<T>): Boolean {
            // Names that don't resolve are skipped, not thrown. The class must match exactly, so
            // subclasses don't count.
            return s.getFunctionArgs().any { functionArgs ->
                val functionBase = tryOrNull { get(functionArgs) }
                functionBase?.javaClass == functionClass
            }
        }
    }

    private class InputValue(
        val value: Any?,
        val index: Int,
        val type: Class<*>
    )

    protected abstract val nameResId: Int
    abstract val outputClass: Class<TOutput>
    protected abstract val inputClass: Class<TInput>
    abstract fun doIt(context: Context, input: TInput): TOutput
    protected open fun getPermissions(context: Context, input: TInput): Array<String>? = null

    // Converts the string parameters into constructor arguments of the input class, ordered by their annotated index
    private fun getInput(p: Array<String>, context: Context): TInput {

        val propertiesAndAnnotations = this.propertiesAndAnnotations

        return propertiesAndAnnotations
            .map { propertyAndAnnotation ->
                val parameterType = propertyAndAnnotation.propertyType
                val index = propertyAndAnnotation.annotation.index
                // Fewer parameters than an annotated index throws here; doIt turns that into an
                // error result.
                val value = p[index]
                val translatedValue = when {
                    parameterType.isEnum -> value.toEnum(parameterType)
                    parameterType == String::class.java -> value
                    parameterType == Boolean::class.javaObjectType || parameterType == Boolean::class.java -> value.toBoolean()
                    // A File is resolved only when running in ExecuteService; otherwise it is
                    // null.
                    parameterType == File::class.java -> if (context is ExecuteService) {
                        context.getSdFile(value, "Tasker Function", false, true, true)
                    } else null
                    parameterType == Int::class.java || parameterType == Int::class.javaObjectType -> {
                        // Positions in messages are one-based: index 0 is reported as "Parameter
                        // 1".
                        value.toIntOrNull() ?: throw ExceptionFunctions("Parameter ${index + 1} should be a number but cannot be converted to it")
                    }
                    parameterType == Long::class.java || parameterType == Long::class.javaObjectType -> {
                        value.toLongOrNull() ?: throw ExceptionFunctions("Parameter ${index + 1} should be a number but cannot be converted to it")
                    }
                    parameterType == AppBasic::class.java -> {
                        try {
                            App.parse(context, value)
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
                val constructor = inputClass.getConstructor(*parameterizedTypes.toTypedArray())
                constructor.newInstance(*parameterizedValues.toTypedArray())
            }
    }

    /**
     * Any Exception from parsing or running becomes an error Result instead of propagating.
     */
    fun doIt(service: ExecuteService, p: Array<String>): Result =
        try {
            val input = getInput(p, service)
            Results.success(doIt(service, input))
        } catch (e: Exception) {
            Results.error(ThrowableErrorInfo(e))
        }

    /**
     * Unparseable input gives null, the same as needing no permissions.
     */
    fun getPermissions(context: Context, p: Array<String>): Array<String>? = try {
        getPermissions(context, getInput(p, context))
    } catch (e: Exception) {
        null
    }

    fun getName(context: Context) = nameResId.getFormattedString(context)

    /**
     * Recomputed through reflection on every access.
     */
    val propertiesAndAnnotations
        get() = ReflectionHelper.getPropertyAccessors(inputClass, FunctionInput::class.java)
}
