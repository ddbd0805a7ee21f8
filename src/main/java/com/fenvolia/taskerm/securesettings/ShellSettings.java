/*
 * Implements get, put and delete for a settings table by running the Android settings shell
 * command, leaving subclasses to decide how a command line runs and which table it names. Each
 * operation builds one command line from the table name and single-quoted arguments. It then runs
 * that line through the default-argument helpers with a 3000 ms timeout and maps the outcome to a
 * Single.
 */
package com.fenvolia.taskerm.securesettings;

import android.content.Context;

import com.fenvolia.taskerm.util.ProcessResult;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

public abstract class ShellSettings extends SettingsManager {
    @NotNull
    public final String getTableName() {
        return this.getTable().getTableName();
    }

    @NotNull
    public abstract Single<String> runStringResult(@NotNull String command, long timeoutMillis);

    @NotNull
    public abstract Single<ProcessResult> runShellCommandResult(@NotNull String command, long timeoutMillis);

    // Uses a 3000 ms timeout when the mask marks the timeout as omitted.
    public static Single runShellCommandResult$default(ShellSettings settings, String command, long timeoutMillis, int mask, Object superCall) {
        if (superCall != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: runShellCommandResult");
        } else {
            // Bit 2 in the mask stands for the timeout parameter; the callers here pass 0L with
            // mask 2, so the 0 is replaced by 3000.
            if ((mask & 2) != 0) {
                timeoutMillis = 3000L;
            }

            return settings.runShellCommandResult(command, timeoutMillis);
        }
    }

    // Uses a 3000 ms timeout when the mask marks the timeout as omitted.
    public static Single runStringResult$default(ShellSettings settings, String command, long timeoutMillis, int mask, Object superCall) {
        if (superCall != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: runStringResult");
        } else {
            if ((mask & 2) != 0) {
                timeoutMillis = 3000L;
            }

            return settings.runStringResult(command, timeoutMillis);
        }
    }

    @NotNull
    protected Single<Boolean> putSetting(@NotNull String key, @NotNull String value) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(value, "value");
        // For table secure, key foo and value 1 this runs settings put secure 'foo' '1'; any
        // result the command emits maps to true, so false is never emitted and a failure reaches
        // callers only as an error of the Single.
        Single result = runShellCommandResult$default(this, "settings put " + this.getTableName() + ' ' + shellQuote(key) + ' ' + shellQuote(value), 0L, 2, (Object) null).map(new Function() {
            public final boolean apply(@NotNull ProcessResult it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                return true;
            }

            // Bridge that lets the raw Function interface call the typed apply.
            public Object apply(Object it) {
                return this.apply((ProcessResult) it);
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(result, "runShellCommandResult(\"s…key $value\").map { true }");
        return result;
    }

    @NotNull
    public Single<String> getSetting(@NotNull String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        // The command's output string is returned exactly as runStringResult produces it, with no
        // trimming or null handling here.
        return runStringResult$default(this, "settings get " + this.getTableName() + ' ' + shellQuote(key), 0L, 2, (Object) null);
    }

    @NotNull
    public Single<Boolean> deleteSetting(@NotNull String key) {
        Intrinsics.checkParameterIsNotNull(key, "key");
        // Follows the same pattern as put: settings delete <table> 'key', mapped to true on any
        // emitted result.
        Single result = runShellCommandResult$default(this, "settings delete " + this.getTableName() + ' ' + shellQuote(key), 0L, 2, (Object) null).map(new Function() {
            public final boolean apply(@NotNull ProcessResult it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                return true;
            }

            public Object apply(Object it) {
                return this.apply((ProcessResult) it);
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(result, "runShellCommandResult(\"s…Table $key\").map { true }");
        return result;
    }

    public ShellSettings(@NotNull Context context) {
        super(context);
    }

    // Wraps an argument in single quotes so the shell passes it through literally.
    private static String shellQuote(String argument) {
        // Each embedded quote closes the quoted run, adds an escaped quote and reopens the run, so
        // a'b becomes 'a'\''b'.
        return "'" + argument.replace("'", "'\\''") + "'";
    }
}
