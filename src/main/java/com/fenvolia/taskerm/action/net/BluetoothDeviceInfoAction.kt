/*
 * Gathers information about Bluetooth devices and returns it as the action's result. Bonded
 * devices are picked according to the chosen info type, and each one becomes an output device with
 * its connection state and an optional RSSI reading. When a named device isn't bonded, the action
 * tries a direct connection instead. It can also merge in scan results without duplicates. The
 * result is an error, null, an array or a single device, depending on what was found and whether
 * multiple devices were asked for.
 */
package com.fenvolia.taskerm.action.net

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Bundle
import com.fenvolia.taskerm.action.ActionBase
import com.fenvolia.taskerm.event.net.OutputBluetoothDeviceKt
import com.fenvolia.taskerm.helper.settingactions.ActionRunner
import com.fenvolia.taskerm.util.BluetoothConnector
import com.fenvolia.taskerm.util.GenericResult
import com.fenvolia.taskerm.util.Result
import com.fenvolia.taskerm.util.Results
import com.fenvolia.taskerm.util.addIfAbsent
import com.fenvolia.taskerm.util.isConnected
import com.fenvolia.taskerm.util.readRssiOptional
import net.ixletro.android.taskerm.Action
import net.ixletro.android.taskerm.ExecuteService

class BluetoothDeviceInfoAction(
    service: ExecuteService,
    action: Action,
    taskVars: Bundle,
    actionBase: ActionBase<BluetoothInfoParams, *, *>
) : ActionRunner<BluetoothInfoParams>(service, action, taskVars, actionBase) {
    /**
     * Built on first use, so runs that neither try the direct connection nor scan never create the
     * connector.
     */
    val bluetoothSecrets: BluetoothConnector by lazy {
        BluetoothConnector(service)
    }

    override fun execute(input: BluetoothInfoParams): Result {
        val deviceToGetInfoLower = input.deviceToGetInfo?.lowercase()

        // Case-insensitive substring test that is false when either side is null, so without
        // search text nothing matches; for example, "buds" matches the name "My Buds Pro".
        fun String?.matchesName() = (this != null && deviceToGetInfoLower != null && this.lowercase().contains(deviceToGetInfoLower))

        val adapter = BluetoothAdapter.getDefaultAdapter()
            ?: return Results.errorMessage("Can't get bluetooth adapter. Device doesn't have bluetooth?")
        val bonded = (adapter.bondedDevices
            ?: return Results.errorMessage("Bonded devices are null"))

        val bondedDevices = when (input.infoTypeNotNull) {
            // Only the first bonded device whose name or address matches is kept; with no match
            // the list holds a single null, which filterNotNull below removes.
            BluetoothInfoType.Device -> mutableListOf(bonded.firstOrNull {
                it.name.matchesName() || it.address.matchesName()
            })
            BluetoothInfoType.Bonded -> bonded.toMutableList()
            // The Scan type starts with no bonded devices, so its devices come only from the scan
            // step when shouldScan is set.
            BluetoothInfoType.Scan -> mutableListOf<BluetoothDevice>()
        }
        val devicesInfoBonded = bondedDevices
            .filterNotNull()
            .map {
                // The connection state is read once and passed both to the RSSI read and to the
                // output device.
                val isConnected = it.isConnected()
                OutputBluetoothDeviceKt.toOutputDevice(it, service, isConnected, it.readRssiOptional(service, 1000, isConnected))
            }.toMutableList()
        // Device isn't bonded: try to reach it directly
        if (input.infoTypeNotNull == BluetoothInfoType.Device && devicesInfoBonded.isEmpty() && deviceToGetInfoLower != null) {
            val deviceInfo = try {
                bluetoothSecrets.connectToDeviceWithBonded(
                    deviceToGetInfoLower,
                    input.timeoutMs,
                    true
                ).blockingGet()
            } catch (e: Exception) {
                // Any failure to connect, including a timeout, counts as not found, so the run
                // goes on to scanning and the empty check.
                null
            }
            if (deviceInfo != null) {
                OutputBluetoothDeviceKt.toOutputDevice(deviceInfo, service)?.let {
                    devicesInfoBonded.add(it)
                }
            }
        }
        if (input.shouldScan) {
            bluetoothSecrets.scanDevices(input.timeoutMs).toList().blockingGet().forEach { it ->
                OutputBluetoothDeviceKt.toOutputDevice(it, service)?.let {
                    // addIfAbsent keeps a device that is already listed from being added a second
                    // time.
                    devicesInfoBonded.addIfAbsent(it)
                }
            }
        }
        val output = when {
            // An empty list is an error only for the Device type; the other types succeed with a
            // null output.
            devicesInfoBonded.isEmpty() -> if (input.infoTypeNotNull == BluetoothInfoType.Device) return Results.errorMessage("Device not bonded and couldn't be found in scan") else null
            // With hasMultipleDevices every device found is output as an array; otherwise only the
            // first one is.
            input.hasMultipleDevices -> devicesInfoBonded.toTypedArray()
            else -> devicesInfoBonded.first()
        }
        return GenericResult(true, output, null)
    }
}
