/*
 * Runs a shell command over wireless ADB and returns its trimmed output as the action result. A
 * known ADB command is rebuilt from its parsed form; any other text is sent unchanged. The call
 * blocks until the shell result arrives or an outer timeout fires.
 */
package com.fenvolia.taskerm.action.system

import android.annotation.SuppressLint
import android.os.Bundle
import com.fenvolia.taskerm.action.ActionBase
import com.fenvolia.taskerm.adb.AdbCommand
import com.fenvolia.taskerm.adb.AdbWifiManager
import com.fenvolia.taskerm.adb.ServiceList
import com.fenvolia.taskerm.helper.settingactions.ActionRunner
import com.fenvolia.taskerm.settings.SettingsUtils
import com.fenvolia.taskerm.util.Result
import com.fenvolia.taskerm.util.Results
import com.fenvolia.taskerm.util.nullIfEmpty
import com.fenvolia.taskerm.util.retry
import net.ixletro.android.taskerm.Action
import net.ixletro.android.taskerm.ExecuteService
import java.util.concurrent.TimeUnit

class AdbWifiCommandAction(
    service: ExecuteService,
    action: Action,
    taskVars: Bundle,
    actionBase: ActionBase<AdbWifiArgs, *, *>
) : ActionRunner<AdbWifiArgs>(
    service,
    action,
    taskVars,
    actionBase
) {
    @SuppressLint("CheckResult")
    override fun execute(input: AdbWifiArgs): Result {
        val adbWifiManager = AdbWifiManager(service)
        val command = input.command.nullIfEmpty()
            ?: return Results.errorMessage("No command entered")

        // A blank host falls back to localhost.
        val host = input.host.nullIfEmpty() ?: "localhost"
        // A port that is missing or not a number falls back to the wireless port stored in
        // settings.
        val port = input.port?.toIntOrNull() ?: SettingsUtils.getAdbWirelessPort(service)
        // The timeout is given in seconds and defaults to 1, so an input of 5 becomes 5000 ms.
        val timeoutInMillis = (input.timeout ?: 1) * 1000
        // Use the built command when the input parses as a known ADB command
        val parsed = retry {
            AdbCommand.parseCommand(service, command).blockingGet()
        }
        // If parsing yields null, the raw command text is sent as typed.
        val parsedCommand = parsed?.let { it.command.buildCommand(*it.args) } ?: command
        val resultObservable = adbWifiManager.executeShell(
            AdbWifiManager.CommandArgs(
                host,
                port,
                parsedCommand,
                timeoutInMillis,
                trimOutput = true,
                enableDebugging = input.toggleDebuggingNotNull
            )
        )
        // The outer limit is 3000 ms longer than the command timeout (5000 becomes 8000). If it
        // expires, the wait ends with an error instead of blocking forever.
        val result = resultObservable
            .timeout(timeoutInMillis.toLong() + 3000, TimeUnit.MILLISECONDS)
            .blockingGet()

        // The output is passed through ServiceList processing, keyed by the command that was sent.
        val finalResult =
            ServiceList.processOutput(parsedCommand, result)
        return Results.success(OutputADBWifi(finalResult.trim()))
    }

}
