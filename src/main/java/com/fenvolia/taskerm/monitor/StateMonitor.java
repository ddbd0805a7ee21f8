/*
 * The contract that MonitorBase builds on. startMonitor and stopMonitor control the shared
 * monitor, with startMonitor reporting whether it started; startState and stopState begin and end
 * monitoring of one profile state with its input.
 */
package com.fenvolia.taskerm.monitor;

import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.MonitorService;
import net.ixletro.android.taskerm.TaskerProfile;

public interface StateMonitor<TInput, THasArguments extends ElementHost> {
    boolean startMonitor(MonitorService service);
    void stopMonitor(MonitorService service);
    boolean startState(MonitorService service, TaskerProfile profile, THasArguments state, TInput input);
    void stopState(MonitorService service, TaskerProfile profile, THasArguments state, TInput input);
}
