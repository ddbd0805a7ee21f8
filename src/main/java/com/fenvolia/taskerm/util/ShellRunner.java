/*
 * Runs shell commands through Shell and exposes each run as an RxJava Single of ProcessResult,
 * which holds an int result and the captured output and error lines. Runner builds a
 * CommandRequest, wraps the blocking call in a Function0 and converts it with RxUtils.toSingle.
 * Mapping functions then reduce the result to a boolean check or to joined text. A shared Runner
 * instance backs the static helpers, and the class initializer prepares the "settings list global"
 * probe.
 */
package com.fenvolia.taskerm.util;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import com.fenvolia.taskerm.rx.RxUtils;
import java.util.ArrayList;
import java.util.List;
import net.ixletro.android.taskerm.Shell;

public final class ShellRunner {
    /**
     * Built once in the static block; it maps the run to true when the command printed output and
     * no error lines.
     */
    private static final Single<Boolean> settingsListGlobal;
    public static final Single<Boolean> getSettingsListGlobal() {
        return settingsListGlobal;
    }

    public static final class Runner {
        static final class HasOutputNoErrors<T, R> implements Function<T, R> {
            public static final HasOutputNoErrors instance = new HasOutputNoErrors<Object, Object>();

            public final boolean isSuccess(ProcessResult processResult) {
                Intrinsics.checkNotNullParameter(processResult, "it");
                // The int result is ignored. One output line and no error lines gives true; empty
                // output or any error line gives false.
                return (processResult.getOut().size() > 0) && (processResult.getError().size() == 0);
            }

            @Override
            public Object apply(Object o) {
                // The Function is raw, so the input is cast to ProcessResult.
                return isSuccess((ProcessResult) o);
            }
        }

        static final class OutputToString<T, R> implements Function<T,R> {
            public static final OutputToString instance = new OutputToString<Object, Object>();

            public final String toOutput(ProcessResult processResult) {
                Intrinsics.checkNotNullParameter(processResult, "it");
                ArrayList<String> out = processResult.getOut();
                if (out.isEmpty()) {
                    return "";
                }
                // Lines are joined with newlines and no limit, so ["a", "b"] becomes "a\nb"; the
                // "..." truncation marker never applies because the limit is -1.
                return kotlin.collections.CollectionsKt.joinToString((Iterable) out, (CharSequence)"\n", "", "", -1, "...", null);
            }

            @Override
            public Object apply(Object o) {
                return toOutput((ProcessResult) o);
            }
        }

        static final class ExecuteCommand extends Lambda implements Function0 {
            final CommandRequest request;

            ExecuteCommand(CommandRequest request) {
                super(0);
                this.request = request;
            }

            public final ProcessResult run() {
                ArrayList<String> out = new ArrayList();
                ArrayList<String> error = new ArrayList();
                CommandRequest request = this.request;
                // The command is passed as a one-element array. Output and error lines are filled
                // into the lists passed in, and the returned int is stored first in the
                // ProcessResult.
                int result = Shell.runCommandWithOutput(request.isRoot(), request.getTimeout(), new String[]{request.getCommand()}, out, (List) error);
                return new ProcessResult(result, out, error);
            }

            @Override
            public Object invoke() {
                return run();
            }
        }

        public final Single<ProcessResult> execute(CommandRequest commandRequest) {
            Intrinsics.checkNotNullParameter(commandRequest, "args");
            // ExecuteCommand is the Function0 that RxUtils.toSingle turns into a Single.
            return RxUtils.toSingle((Function0)new ExecuteCommand(commandRequest));
        }

        // Uses a 10 second timeout when bit 2 of the mask is set.
        public static Single execute$default(Runner runner, String command, long timeout, int mask, Object marker) {
            return runner.execute(command, (mask & 2) != 0 ? 10000L : timeout);
        }

        public final Single<ProcessResult> execute(String command, long timeout) {
            Intrinsics.checkNotNullParameter(command, "command");
            // Always builds the request with true as its second argument.
            return execute(new CommandRequest(command, true, timeout));
        }

        public final Single<ProcessResult> sendKeyEvent(int keyCode) {
            // keyCode 4 becomes "input keyevent 4", run with the 10000 timeout.
            return execute("input keyevent " + keyCode, 10000);
        }

        public final Single<String> executeForOutput(CommandRequest args) {
            Intrinsics.checkNotNullParameter(args, "args");
            // The output lines are joined into one string; the int result and the error lines are
            // dropped.
            return execute(args).map((Function) OutputToString.instance);
        }

        private Runner() {
        }
    }

    public static final Single<ProcessResult> sendKeyEvent(int k) {
        // Delegates to the shared runner instance.
        return runner.sendKeyEvent(k);
    }

    public static final Runner runner = new Runner();

    static {
        // Static initializers run in source order, and this block sits after the runner field, so
        // runner is already set here; the 20000 timeout is twice the 10000 used elsewhere in
        // Runner.
        Single<Boolean> b = runner.execute(new CommandRequest("settings list global", true, 20000)).map((Function)Runner.HasOutputNoErrors.instance);
        settingsListGlobal = b;
    }

}
