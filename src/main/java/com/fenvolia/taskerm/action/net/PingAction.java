/*
 * Pings a host a set number of times through a shell command and stores the round-trip min,
 * average and max into task variables. execute runs the command and treats any error-stream line
 * as failure. It then parses the last output line and hands each value, with its variable name, to
 * the local VariableStorer. Null variable names are skipped, and success is returned even when
 * some values were missing.
 */
package com.fenvolia.taskerm.action.net;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.CommandRequest;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.ProcessResult;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.ShellRunner;
import com.fenvolia.taskerm.util.SuccessResult;
import com.fenvolia.taskerm.util.TaskerExtensions;
import com.fenvolia.taskerm.util.TextUtils2;

import java.util.List;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;

@TargetApi(28)
public final class PingAction extends ActionRunner<PingStatsParams> {

    @Override
    public Result execute(PingStatsParams pingStatsParams) {
        // Count and host are each passed through shellQuote so that each stays one shell argument;
        // the call blocks until the runner's result arrives.
        ProcessResult processResult = (ProcessResult) ShellRunner.runner.execute(new CommandRequest("ping -c " + shellQuote(String.valueOf(pingStatsParams.getCount())) + " " + shellQuote(String.valueOf(pingStatsParams.getHost())), false, 10000L)).blockingGet();
        // Any line on the error stream fails the action, with all error lines joined by newlines
        // as the message.
        if (processResult.getError().size() > 0) {
            return new MessageError(kotlin.collections.CollectionsKt.joinToString((Iterable) processResult.getError(), "\n", "", "", -1, "...", null));
        }
        String str = (String) kotlin.collections.CollectionsKt.lastOrNull((List) processResult.getOut());
        if (str == null) {
            return new MessageError("No output to read");
        }
        // The last output line carries the min/avg/max statistics
        String summary = TextUtils2.substringBeforeOrNull(str, " ms");
        if (summary == null) {
            return new MessageError("No output to read");
        }
        // Worked example: a last line of "rtt min/avg/max/mdev = 10.1/12.3/15.0/1.2 ms" is cut to
        // the text before " ms". The piece after "= " is "10.1/12.3/15.0/1.2", and splitting on
        // "/" puts min 10.1, avg 12.3 and max 15.0 at indexes 0, 1 and 2.
        String statsText = (String) kotlin.collections.CollectionsKt.getOrNull(kotlin.text.StringsKt.split((CharSequence) summary, new String[]{"= "}, false, 0), 1);
        if (statsText == null) {
            return new MessageError("Bad output format: " + summary);
        }
        final List<String> values = kotlin.text.StringsKt.split((CharSequence) statsText, new String[]{"/"}, false, 0);
        if (values == null) {
            return new MessageError("Bad output format: " + summary);
        }
        // Writes values[index] into the task variables under name. A null name, or an index past
        // the end of values, stores nothing and returns null instead of Unit.
        final class VariableStorer extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function2 {
            VariableStorer() {
                super(2);
            }

            @Override
            public Object invoke(Object o1, Object o2) {
                return store((String) o1, ((Number) o2).intValue());
            }

            public final kotlin.Unit store(String name, int index) {
                String value;
                if (name == null || (value = kotlin.collections.CollectionsKt.getOrNull(values, index)) == null) {
                    return null;
                }
                TaskerExtensions.putStringExtra(PingAction.this.getTaskVars(), (Context) PingAction.this.getService(), name, value);
                return kotlin.Unit.INSTANCE;
            }
        }

        VariableStorer variableStorer = new VariableStorer();
        String varMin = pingStatsParams.getVarMin();
        if (varMin != null) {
            variableStorer.store(varMin, 0);
        }
        String varAverage = pingStatsParams.getVarAverage();
        if (varAverage != null) {
            variableStorer.store(varAverage, 1);
        }
        String varMax = pingStatsParams.getVarMax();
        if (varMax != null) {
            variableStorer.store(varMax, 2);
        }
        return new SuccessResult();
    }

    /**
     * Wraps value in single quotes and replaces each embedded quote with '\'' so the shell reads
     * it literally; for example, a'b becomes 'a'\''b'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    public PingAction(ExecuteService executeService, Action action, Bundle bundle, ActionBase<PingStatsParams, ?, ?> actionBase) {
        super(executeService, action, bundle, actionBase);
    }
}
