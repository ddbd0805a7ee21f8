/*
 * Holds the ADB Wifi action's inputs, each tagged with its InputOutputArg index, with the output
 * class at index 0. Every field is nullable. The NotNull getters resolve missing values when they
 * are used: port falls back to the settings value, host to localhost and toggleDebugging to false.
 * Command and timeout have no fallback here.
 */
package com.fenvolia.taskerm.action.system;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import android.content.Context;

import com.fenvolia.taskerm.settings.SettingsUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AdbWifiArgs {
    @InputOutputArg(getIndex = 1)
    private String command;
    @InputOutputArg(getIndex = 2)
    private String host;
    @InputOutputArg(getIndex = 3)
    private String port;
    @InputOutputArg(getIndex = 4)
    private Integer timeout;
    @InputOutputArg(getIndex = 5)
    private Boolean toggleDebugging;
    /**
     * Index 0 holds the output class; the default constructor fills it with OutputADBWifi.class.
     */
    @InputOutputArg(getIndex = 0)
    private Class<OutputADBWifi> outputClass;

    public final String getCommand() {
        return this.command;
    }

    public final void setCommand(String command) {
        this.command = command;
    }

    public final String getHost() {
        return this.host;
    }

    public final void setHost(String host) {
        this.host = host;
    }

    public final String getPort() {
        return this.port;
    }

    public final void setPort(String port) {
        this.port = port;
    }

    public final Integer getTimeout() {
        return this.timeout;
    }

    public final void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }

    public final Boolean getToggleDebugging() {
        return this.toggleDebugging;
    }

    public final void setToggleDebugging(Boolean toggleDebugging) {
        this.toggleDebugging = toggleDebugging;
    }

    public final Class<OutputADBWifi> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<OutputADBWifi> outputClass) {
        this.outputClass = outputClass;
    }

    /**
     * Falls back to the wireless port from SettingsUtils when port is null or not an integer. For
     * example, "5555" returns 5555, while "abc" or null returns the settings value.
     */
    public final int getPortNotNull(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        String port = this.port;
        if (port != null) {
            // toIntOrNull also returns null for text that overflows int, so "99999999999" falls
            // through to the settings port as well.
            Integer parsedPort = StringsKt.toIntOrNull(port);
            if (parsedPort != null) {
                return parsedPort;
            }
        }

        return SettingsUtils.getAdbWirelessPort(context);
    }

    /**
     * Only null is replaced with localhost; any other string is returned unchanged.
     */
    public final String getHostNotNull() {
        String host = this.host;
        if (host == null) {
            host = "localhost";
        }
        return host;
    }

    /**
     * Null counts as false.
     */
    public final boolean getToggleDebuggingNotNull() {
        Boolean toggleDebugging = this.toggleDebugging;
        boolean result = false;
        if (toggleDebugging != null) {
            result = toggleDebugging.booleanValue();
        }
        return result;
    }

    public AdbWifiArgs(String command, String host, String port, Integer timeout, Boolean toggleDebugging, Class<OutputADBWifi> outputClass) {
        this.command = command;
        this.host = host;
        this.port = port;
        this.timeout = timeout;
        this.toggleDebugging = toggleDebugging;
        this.outputClass = outputClass;
    }

    // Each set bit in mask makes the matching argument fall back to its default.
    public AdbWifiArgs(String command, String host, String port, Integer timeout, Boolean toggleDebugging, Class outputClass, int mask, DefaultConstructorMarker marker) {
        // For example, mask 6 (bits 2 and 4) nulls host and port and keeps the rest. Bit 32 does
        // not null outputClass; it replaces it with OutputADBWifi.class.
        this((mask & 1) != 0 ? null : command,
                (mask & 2) != 0 ? null : host,
                (mask & 4) != 0 ? null : port,
                (mask & 8) != 0 ? null : timeout,
                (mask & 16) != 0 ? null : toggleDebugging,
                (mask & 32) != 0 ? OutputADBWifi.class : outputClass);
    }

    public AdbWifiArgs() {
        // 63 covers all six bits, giving null inputs and OutputADBWifi.class as the output class.
        this(null, null, null, null, null, null, 63, null);
    }

}
