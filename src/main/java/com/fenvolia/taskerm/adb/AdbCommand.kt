/*
 * Turns function-style text into ADB service calls and back. parseCommand reads the text, converts
 * its parameters and looks up the service's interface id asynchronously. It then wraps an
 * AdbCommand and the arguments in a ServiceCall. runCommand builds the shell command from the
 * resolved method and runs it through AdbWifiManager, while toFunctionString writes a call back in
 * the parsed text form.
 */
package com.fenvolia.taskerm.adb

import io.reactivex.Single
import android.content.Context
import com.fenvolia.taskerm.function.FunctionArgs
import com.fenvolia.taskerm.function.getFunctionArgs
import com.fenvolia.taskerm.settings.SettingsUtils
import com.fenvolia.taskerm.util.tryOrNull

open class AdbCommand(private val context: Context, private val adbService: AidlInterface, private val function: AidlMethod?) {
    /**
     * Emitted as the component in toFunctionString, so its output names the component that
     * parseCommand requires.
     */
    private val serviceName = adbService.component
    private val servicePath = adbService.interfaceName
    private val functionName = function?.name

    companion object {
        /**
         * Parses a function-style command and resolves the service interface it should be called on.
         */
        fun parseCommand(context: Context, command: String, port: Int = SettingsUtils.getAdbWirelessPort(context), host: String = "localhost"): Single<ServiceCall> {
            // Only the first parsed call is used, and format errors are thrown directly from this
            // call rather than emitted through the returned Single.
            val call = command.getFunctionArgs().getOrNull(0) ?: throw RuntimeException("$command doesn't have a valid format")
            val component = call.component ?: throw RuntimeException("$command doesn't have a valid component")
            val functionName = call.name
            val parameters = call.trimmedParameters.map {
                when {
                    // Only these exact lowercase words become Booleans, and other unquoted text
                    // stays a raw String.
                    it == "true" || it == "false" -> it.toBoolean()
                    // A lone quote character passes both checks, but substring(1, 0) fails, so it
                    // ends up as this exception.
                    it.startsWith("\"") && it.endsWith("\"") -> tryOrNull { it.substring(1, it.length - 1) } ?: throw RuntimeException("$it is not a valid string parameter")
                    else -> it
                }
            }
            return ServiceList.findServiceId(context, component, port, host).map { interfaceName ->
                val command = AdbCommand(context, component, interfaceName, functionName)
                ServiceCall(command, parameters.toTypedArray())
            }
        }
    }

    constructor(context: Context, adbService: AidlInterface, methodName: String) : this(context, adbService, adbService.findMethod(methodName))
    constructor(context: Context, component: String, interfaceName: String, methodName: String)
            : this(context, AidlInterface(0, component, interfaceName), methodName)


    fun getContext() = context
    fun buildCommand(vararg params: Any?) = function?.getCommand(*params)
    @JvmOverloads
    fun runCommand(vararg params: Any?, timeoutMilliseconds: Int = 1000): Single<String> {
        // A missing method yields a null command, which is reported as an error Single instead of
        // being thrown.
        val command = buildCommand(*params) ?: return Single.error(RuntimeException("Couldn't get command for $this"))
        return AdbWifiManager(context)
                .executeCommand(command, timeoutMilliseconds, true, enableDebugging = true).map { ServiceList.extractId(it) }
    }

    override fun toString(): String {
        return "$adbService - $functionName"
    }

    /**
     * Mirrors parseCommand's parameter rules: true, "a" and 5 become true, "\"a\"" and 5. Returns
     * null when no method was resolved.
     */
    fun toFunctionString(vararg params: Any?): String? {
        val functionName = functionName ?: return null
        return FunctionArgs(
                functionName,
                serviceName,
                params.map {
                    when (it) {
                        is Boolean -> if (it) "true" else "false"
                        is String -> "\"$it\""
                        else -> it.toString()
                    }
                }.toTypedArray()
        ).toString()
    }
}
