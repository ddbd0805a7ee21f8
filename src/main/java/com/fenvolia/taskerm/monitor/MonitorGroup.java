/*
 * Groups monitored configurables by type code and drives all their monitors at once. start and
 * restart both refresh every monitor through startMonitor, while stop disables each one, in the
 * map's iteration order.
 */
package com.fenvolia.taskerm.monitor;

import java.util.Arrays;
import java.util.Map;

import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.HelpArgTable;
import net.ixletro.android.taskerm.MonitorService;

public abstract class MonitorGroup<TCondition extends MonitoredConfigurable<?, ?, ?, THasArguments, TSpec, ?>, THasArguments extends ElementHost, TSpec extends HelpArgTable>
        extends ConfigurableMap<TCondition, THasArguments, TSpec> {

    public MonitorGroup(TCondition... actions) {
        // The varargs array is copied before the parent constructor registers each entry.
        super(Arrays.copyOf(actions, actions.length));
    }

    public final void start(MonitorService service)  {
        for (Map.Entry<Integer, TCondition> entry:entrySet()) {
            entry.getValue().startMonitor(service);
        }
    }

    public final void stop() {
        for (Map.Entry<Integer, TCondition> entry:entrySet()) {
            // Only disables the monitor; halt is not called here.
            entry.getValue().setEnabled(false);
        }
    }

    public final void restart(MonitorService monitorService) {
        for (Map.Entry<Integer, TCondition> entry:entrySet()) {
            entry.getValue().startMonitor(monitorService);
        }
    }
}
