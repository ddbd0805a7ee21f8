/*
 * Ties a configurable to an optional monitor, read through getMonitor. Each operation returns null
 * without doing anything when there is no monitor, and otherwise forwards to it: refresh to start,
 * halt to stop, and the state calls with an input rebuilt from the host's arguments by getInput,
 * using the service as the context.
 */
package com.fenvolia.taskerm.monitor;

import com.fenvolia.taskerm.state.Level;

import kotlin.Unit;

import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.HelpArgTable;
import net.ixletro.android.taskerm.MonitorService;
import net.ixletro.android.taskerm.TaskerProfile;

import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.ResultCallback;

abstract public class MonitoredConfigurable<TInput, THelperEdit extends ActionArgsHelper<THasArguments, TInput, THasArgumentsEdit>, THasArgumentsEdit extends HasArgsEdit & ResultCallback, THasArguments extends ElementHost, TSpec extends HelpArgTable, TMonitor extends MonitorBase<TInput, THasArguments>>
        extends Configurable<TInput, THelperEdit, THasArgumentsEdit, THasArguments, TSpec>  {
    public MonitoredConfigurable(TSpec spec) {
        super(spec);
    }

    abstract public Level getTaskerConfig();
    public final void setEnabled(boolean enabled) {
        TMonitor monitor = getMonitor();
        if (monitor==null) return;
        monitor.setEnabled(enabled);
    }

    /**
     * Reached only through getMonitor, so an override of getMonitor bypasses this field.
     */
    private TMonitor monitor;

    public TMonitor getMonitor() {
        return monitor;
    }

    public final Unit startMonitor(MonitorService service) {
        TMonitor monitor = getMonitor();
        // Null, rather than Unit, tells the caller there was no monitor to refresh.
        if (monitor==null) return null;
        monitor.refresh(service);
        return Unit.INSTANCE;
    }

    public final Unit stopMonitor(MonitorService service) {
        TMonitor monitor = getMonitor();
        if (monitor==null) return null;
        monitor.halt(service);
        return Unit.INSTANCE;
    }

    public final Boolean isTriggered(MonitorService service, TaskerProfile profile, THasArguments taskerContext) {
        TMonitor monitor = getMonitor();
        // Null means no monitor, as distinct from a monitor reporting false.
        if (monitor==null) return null;
        // A fresh input is built from the host's arguments on every check.
        return monitor.monitorState(service, profile, taskerContext, getInput(taskerContext, service));
    }

    public final Unit onTriggered(MonitorService service, TaskerProfile profile, THasArguments taskerContext) {
        TMonitor monitor = getMonitor();
        if (monitor==null) return null;
        // Gets its own freshly built input, not the one used in isTriggered.
        monitor.unmonitorState(service, profile, taskerContext, getInput(taskerContext, service));
        return Unit.INSTANCE;
    }
}
