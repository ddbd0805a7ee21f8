/*
 * Runs one task action: execute() checks the action's minimum API level, builds an input from
 * actionBase, fills its fields from the action's arguments, checks permissions, then calls the
 * subclass's execute(input). The Result is then written back as task variables. A GenericResult
 * payload becomes output variables through setOutput, and failures set %errmsg and %err.
 * Exceptions thrown while running are caught and turned into a MessageError, with timeouts and ADB
 * wifi connection failures handled separately. The exit code comes from getExitCode when a
 * subclass supplies one; otherwise failures give -3 and everything else gives getDefaultResult().
 */
package com.fenvolia.taskerm.helper.settingactions

import android.os.Bundle
import android.provider.Settings
import com.fenvolia.taskerm.action.ActionBase
import com.fenvolia.taskerm.action.ApiKeyHolder
import com.fenvolia.taskerm.adb.AdbWifiManager
import com.fenvolia.taskerm.genericaction.GenericActionActivityInsertGoogleApiKey
import com.fenvolia.taskerm.inputoutput.OutputFiller
import com.fenvolia.taskerm.inputoutput.InputOutputs
import com.fenvolia.taskerm.inputoutput.InputOutputSink
import com.fenvolia.taskerm.inputoutput.ToggleMode
import com.fenvolia.taskerm.inputoutput.value.ActionInput
import com.fenvolia.taskerm.util.AndroidVersions
import com.fenvolia.taskerm.util.AppBasic
import com.fenvolia.taskerm.util.GenericResult
import com.fenvolia.taskerm.util.MessageError
import com.fenvolia.taskerm.util.MinApiLevels
import com.fenvolia.taskerm.util.PermissionRequester
import com.fenvolia.taskerm.util.Result
import com.fenvolia.taskerm.util.appendSuffix
import com.fenvolia.taskerm.util.Results
import com.fenvolia.taskerm.util.ThrowableUtils
import com.fenvolia.taskerm.util.enumFromIndex
import com.fenvolia.taskerm.util.getFormattedString
import net.ixletro.android.taskerm.Action
import net.ixletro.android.taskerm.ExecuteService
import net.ixletro.android.taskerm.Logger
import net.ixletro.android.taskerm.R
import net.ixletro.android.taskerm.Task
import net.ixletro.android.taskerm.TaskerVariables
import java.net.URISyntaxException

/**
 * Base for actions run through ExecuteService. Subclasses implement execute(input), and execute()
 * turns its Result into an exit code while setting %err and %errmsg on failure.
 */
abstract class ActionRunner<TInput>(
    val service: ExecuteService,
    val action: Action,
    val taskVars: Bundle,
    val actionBase: ActionBase<TInput, *, *>
) {

    /**
     * Exit code for any result that is not a failure, unless getDefaultResult is overridden.
     */
    private val defaultResult = -5
    /**
     * This is a getter, not a stored value, so every access calls createInput again; that is why
     * execute() reads it once into a local before resolving and using it.
     */
    val input: TInput get() = actionBase.createInput()
    fun getResourceString(res: Int) = res.getFormattedString(service)

    var runningTask: Task? = null

    private fun resolveInputs(input: TInput) {
        // Branch order matters. Fields already holding a Class or a sink keep it, default-flagged fields
        // take the text argument, ToggleMode comes from the boolean argument, and everything else
        // goes through getVar.
        InputOutputs.forEachArg(input) { field ->
            val type = field.propertyType
            val flags = field.annotation
            // The argument position used by every branch below; flags.getType is passed to getVar
            // as its optional flag.
            val index = flags.getIndex
            if (field.value is Class<*> || field.value is InputOutputSink) {
                field.value
            } else if (flags.isDefault) {
                getTextArg(index)
            } else if (type == ToggleMode::class.java) {
                val boolArg = action.getBoolArg(index)
                // The boolean argument's toggleMode is an index into ToggleMode's constants.
                boolArg.toggleMode.enumFromIndex(ToggleMode::class.java)
            } else getVar(index, type, flags.getType)
        }
    }

    /**
     * Enums are read as an int parameter and mapped by index. Every other type is handled by class
     * inside an immediately invoked anonymous function, and the result is cast to T unchecked, so
     * an unsupported class yields null rather than an error.
     */
    @Suppress("UNCHECKED_CAST")
    @JvmOverloads
    fun <T> getVar(index: Int, clzz: Class<T>, optional: Boolean = false): T? {
        return when {
            clzz.isEnum -> service.getIntParam(action, index).enumFromIndex(clzz)
            else -> fun(): Any? {
                fun getStringArg(): String? {
                    // When optional, the raw stored argument text is used; otherwise the service
                    // resolves the parameter against taskVars.
                    val str = if (optional) {
                        val argString = action.getStringArg(index)
                        argString.value
                    } else service.getStringParam(action, index, taskVars)
                    // Null and empty text both become null, so callers see a single "no value"
                    // case.
                    return if (str == null) null else if (str.isEmpty()) null else str
                }

                fun getStringArrayArg(): Array<String>? {
                    val string = getStringArg()
                    var items: List<String>?
                    if (string == null) return null
                    // A variable reference is expanded into the values of that array
                    items = if (string.startsWith("%")) {
                        val arrayAsText = service.doWaitAction(action, index, taskVars)
                        TaskerVariables.takeIndexedValues(service, arrayAsText, true, false, taskVars)
                    } else {
                        // Plain text is split on commas without trimming, so "a, b" yields "a" and
                        // " b".
                        string.split(",")
                    }
                    return items.toTypedArray()
                }
                return when {
                    clzz == String::class.java -> getStringArg()
                    clzz == AppBasic::class.java -> {
                        val appArg = action.getAppArg(service, index, taskVars)
                        AppBasic(service, appArg.packageName)
                    }
                    // Maps every package name of the app argument; if packageNames is null, the
                    // result is null.
                    clzz == Array<AppBasic>::class.java -> {
                        val appArg = action.getAppArg(service, index, taskVars)
                        appArg.packageNames?.map { AppBasic(service, it) }?.toTypedArray()
                    }
                    clzz == Array<String>::class.java -> getStringArrayArg()

                    clzz == Int::class.java || clzz == Int::class.javaObjectType -> action.getIntArg(index).getValue(service, taskVars)
                    // Long has no dedicated reader and is parsed from the string argument, so "12"
                    // gives 12L while "abc" or an empty value gives null.
                    clzz == Long::class.java || clzz == Long::class.javaObjectType ->  getStringArg()?.toLongOrNull()
                    clzz == Boolean::class.java || clzz == Boolean::class.javaObjectType -> service.getBooleanParam(action, index)
                    else -> null
                }
            }()
        } as T?
    }

    fun getTextArg(index: Int): String {
        return service.doWaitAction(action, index, taskVars)
    }

    fun setVar(name: String, value: String?) {
        TaskerVariables.storeValueInternal(service, name, value, true, taskVars, action.name)
    }

    fun setListVar(name: String, values: List<String>) {
        TaskerVariables.storeList(service, name, values, taskVars)
    }

    fun setArrayVar(name: String, values: Array<Any>) {
        // Null elements become empty strings, so the list keeps the array's length and positions.
        val list = values.map { it?.toString() ?: "" }
        setListVar(name, list.toMutableList())
    }

    fun clearVar(name: String) {
        TaskerVariables.clearVarWithOptions(service, name, false, false, taskVars)
    }

    protected fun setOutput(output: Any) {
        // An ActionInput is applied as it is; any other object is converted by OutputFiller using
        // its runtime class.
        val outputs = if (output is ActionInput) output
        else
            ActionInput().apply {
                OutputFiller.fill(this, service, output::class.java, output)
            }
        this.applyOutputs(outputs)
    }

    private fun applyOutputs(outputs: ActionInput) {
        outputs.forEach { output ->
            val outputName = actionBase.toVariableName(output.buildName())
            val value = output.value
            if (!output.isArray) {
                // A null scalar clears the variable instead of storing the text "null".
                if (value == null) clearVar(outputName)
                else setVar(outputName, value.toString())
            } else {
                // Array outputs are stored as a list, name1, name2 and so on, and a null
                // array stores an empty list.
                val valueArray = value as Array<Any>? ?: emptyArray()
                setArrayVar(outputName, valueArray)
            }
        }
    }

    private fun checkPermissions(input: TInput): MessageError? {
        val permissions = actionBase.getPermissions(service, input)
        // When there is no permission list, no check is made.
        return if (permissions != null) {
            val requester = PermissionRequester(service, permissions = *permissions)
            if (!requester.hasNoPermissionsToRequest()) {
                // Waits for the request to finish, yet still returns a MessageError listing
                // whatever labels getMissingPermissionLabels then reports, so the action fails on
                // this run.
                requester.requestNormalPermissions().blockingGet()
                val joinToString = requester.getMissingPermissionLabels().joinToString(", ")
                MessageError("Missing permissions: $joinToString. Check notifications.")
            } else null
        } else null
    }

    fun execute(): Int {
        // If the action code is not enabled for this API level, the action fails before any input
        // is read, with a tip naming the required Android version.
        val minApiStatus = MinApiLevels.actionMinApis().getApiStatus(action.code)
        if (!minApiStatus.isEnabled) {
            return MessageError(
                R.string.tip_need_min_api.getFormattedString(
                    service,
                    AndroidVersions.getVersionName(minApiStatus.count)
                )
            ).toResultCode()
        }
        val input = input
        resolveInputs(input)
        val cb: Result = try {
            // A permission error short-circuits execute.
            checkPermissions(input) ?: execute(input)
        } catch (throwable: Throwable) {
            // Timeouts are checked first, so a timeout gets the fixed message even if its cause
            // chain holds an ADB wifi exception.
            if (ThrowableUtils.isTimeout(throwable)) {
                Results.errorMessage("Action timed out")
            } else if (ThrowableUtils.getCauseChain(throwable).any { it is AdbWifiManager.AdbWifiConnectException }) {
                Logger.logError("E", throwable.message)
                // ADB wifi connection failures also build the ADB Wifi permission notifications.
                PermissionRequester.getAdbWifiNotifications(service).blockingGet()
                MessageError(throwable)
            } else {
                Logger.logError("E", "Error helper execute: " + ThrowableUtils.getStackTraceString(throwable))
                MessageError(throwable)
            }
        }


        // The payload is written even when the result is a failure, so partial outputs still reach
        // the task.
        if (cb is GenericResult<*, *>) {
            val result = cb.payload
            if (result != null) {
                setOutput(result)
            }
            if(!cb.isSuccess) {
                // If the error or its message is missing, "Unknown error" is stored.
                setVar("%errmsg", cb.error?.errorMessage ?: "Unknown error")
                setErrorFlag()
            }
        }
        if (cb is MessageError) {
            setVar("%errmsg", cb.message)
            setErrorFlag()
        }
        // getExitCode takes priority; a null from it falls back to toResultCode, which also logs
        // failures as warnings.
        return getExitCode(cb) ?: cb.toResultCode()
    }

    private fun setErrorFlag() {
        setVar("%err", "1")
    }

    /**
     * For example, a MessageError gives -3, a failed GenericResult gives -3, and a successful one
     * gives getDefaultResult(), which is -5 unless overridden.
     */
    private fun Result.toResultCode() = when {
        this is MessageError -> {
            Logger.logWarning("E", message)
            -3
        }
        this is GenericResult<*, *> -> {
            if(!isSuccess) {
                error?.errorMessage?.let {
                    Logger.logWarning("E", it)
                }
                -3
            } else {
                getDefaultResult()
            }
        }
        else -> getDefaultResult()
    }

    protected open fun getDefaultResult() = defaultResult

    /**
     * Returns the holder's key. A null or empty key shows the notification for inserting an API
     * key and then throws; when this happens inside execute(input), execute() catches it and
     * reports it as a failure.
     */
    fun getApiKey(receiver: ApiKeyHolder): String {
        return receiver.getApiKey(service).let {
            if (it.isNullOrEmpty()) {
                service.helper.subscribeSingleNoCallback(GenericActionActivityInsertGoogleApiKey.getNotificationInfo(service).show())
                throw RuntimeException("No API Key. Check notifications")
            } else it
        }
    }

    /**
     * Subclasses do the action's work here. Any exception thrown is caught by execute() and turned
     * into a MessageError.
     */
    @Throws(Settings.SettingNotFoundException::class, URISyntaxException::class)
    abstract fun execute(input: TInput): Result
    /**
     * Override to choose the exit code from the result; returning null keeps the default mapping.
     */
    protected open fun getExitCode(result: Result): Int? = null
    open fun isAvailable() = true
}
