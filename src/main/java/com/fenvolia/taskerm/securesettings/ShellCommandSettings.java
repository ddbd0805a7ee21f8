/*
 * Runs settings commands through an ADB connection to localhost on the configured wireless ADB
 * port, which gives ShellSettings the command runners it needs. Each call builds a new
 * AdbWifiManager from the stored context, always in silent mode with fail-on-error set, and passes
 * the timeout along as an int.
 */
package com.fenvolia.taskerm.securesettings;

import android.content.Context;

import com.fenvolia.taskerm.adb.AdbWifiManager;
import com.fenvolia.taskerm.settings.SettingsUtils;
import com.fenvolia.taskerm.util.ProcessResult;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import org.jetbrains.annotations.NotNull;

public abstract class ShellCommandSettings extends ShellSettings {
    private final Lazy adb$delegate;
    static final KProperty[] delegatedProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ShellCommandSettings.class), "adb", "getAdb()Lcom/fenvolia/taskerm/adblib/ADB;"))};

    /**
     * Both flags are constant true, so every command runs silently and with fail-on-error set.
     */
    private final boolean isSilent() {
        return true;
    }

    private final boolean isFailOnError() {
        return true;
    }

    @NotNull
    public Single<String> runStringResult(@NotNull String command, long timeoutMillis) {
        Intrinsics.checkParameterIsNotNull(command, "command");
        // The long timeout is narrowed to int, so values above Integer.MAX_VALUE milliseconds
        // wrap; the 3000 ms default fits.
        return new AdbWifiManager(this.getContext()).executeCommand(command, (int) timeoutMillis, this.isSilent(), SettingsUtils.getAdbWirelessPort(this.getContext()), "localhost", this.isFailOnError());
    }

    @NotNull
    public Single<ProcessResult> runShellCommandResult(@NotNull String command, long timeoutMillis) {
        Intrinsics.checkParameterIsNotNull(command, "command");
        return new AdbWifiManager(this.getContext()).executeCommandLines(command, (int) timeoutMillis, this.isSilent(), SettingsUtils.getAdbWirelessPort(this.getContext()), "localhost", this.isFailOnError()).map((Function) (new Function<List<String>, ProcessResult>() {
            @NotNull
            public final ProcessResult apply(@NotNull List<String> it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                // Every output line is copied into the result's output list, the error list stays
                // empty, and the first ProcessResult argument is fixed at 1 whatever the command
                // printed.
                ArrayList<String> out = new ArrayList<>(it);
                ArrayList<String> error = new ArrayList<>();
                return new ProcessResult(1, out, error);
            }
        }));
    }

    public ShellCommandSettings(@NotNull final Context context) {
        super(context);
        // The lazy AdbWifiManager is built only on first access, from the constructor's context.
        this.adb$delegate = LazyKt.lazy((Function0) (new Function0<AdbWifiManager>() {
            public final AdbWifiManager invoke() {
                return new AdbWifiManager(context);
            }
        }));
    }
}
