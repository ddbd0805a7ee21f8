/*
 * A base for monitors that run one shared monitor plus work for each profile state. refresh brings
 * the running monitor in line with the enabled flag: it starts the monitor when enabled and
 * stopped, halts it when disabled and running, and otherwise does nothing. The result of
 * startMonitor becomes the running flag, so a start that fails is tried again on the next refresh.
 * monitorState and unmonitorState log and hand each state to startState or stopState. refresh,
 * monitorState and unmonitorState all hold the same lock.
 */
package com.fenvolia.taskerm.monitor;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.Logger;
import net.ixletro.android.taskerm.MonitorService;
import net.ixletro.android.taskerm.TaskerProfile;

public abstract class MonitorBase<TInput, THasArguments extends ElementHost> implements StateMonitor<TInput, THasArguments> {

    public final String getName() {
        return this.name;
    }

    public final MonitoredConfigurable<?, ?, ?, ?, ?, ?> getStateBase() {
        return this.stateBase;
    }

    /**
     * Only records the flag; the monitor starts or stops on the next refresh.
     */
    public final void setEnabled(boolean value) {
        this.enabled = value;
    }

    public final void refresh(MonitorService service) {
        Intrinsics.checkNotNullParameter(service, "service");
        synchronized(this.lock) {
            if(this.enabled) {
                if (this.running) {
                    return;
                }

                // A false result leaves running false, so the next refresh while still enabled
                // tries again.
                this.running = this.startMonitor(service);
                Logger.logInfo("EasyState", "Starting " + this.name + " monitor: " + this.running);
            } else {
                if(!this.running) {
                    return;
                }

                this.halt(service);
            }
        }
    }

    /**
     * The outcome of stopMonitor is not checked; running is cleared regardless. This method takes
     * no lock itself, while refresh calls it with the lock held.
     */
    public final void halt(MonitorService service) {
        Intrinsics.checkNotNullParameter(service, "service");
        this.stopMonitor(service);
        this.running = false;
        Logger.logInfo("EasyState", "Stopped " + this.name + " monitor");
    }

    public final boolean monitorState(MonitorService service, TaskerProfile profile, THasArguments state, TInput input) {
        Intrinsics.checkNotNullParameter(service, "service");
        Intrinsics.checkNotNullParameter(profile, "profile");
        Intrinsics.checkNotNullParameter(state, "state");
        Intrinsics.checkNotNullParameter(input, "input");

        synchronized(this.lock) {
            Logger.logInfo("EasyState", "Monitoring state " + this.name + " for " + state.getLabel((Context)service));
            // Returns startState's result unchanged.
            return this.startState(service, profile, state, input);
        }
    }

    public final void unmonitorState(MonitorService service, TaskerProfile profile, THasArguments state, TInput input) {
        Intrinsics.checkNotNullParameter(service, "service");
        Intrinsics.checkNotNullParameter(profile, "profile");
        Intrinsics.checkNotNullParameter(state, "state");
        Intrinsics.checkNotNullParameter(input, "input");

        synchronized(this.lock) {
            Logger.logInfo("EasyState", "Unmonitoring state " + this.name + " for " + state.getLabel((Context)service));
            this.stopState(service, profile, state, input);
        }

    }

    private final String name;
    private final MonitoredConfigurable<?, ?, ?, ?, ?, ?> stateBase;
    /**
     * Both flags start false, so a new monitor stays stopped until setEnabled(true) is followed by
     * refresh.
     */
    private boolean enabled;
    private boolean running;
    /**
     * A private lock object shared by refresh and the calls for each state.
     */
    private final Object lock;

    public MonitorBase(String name, MonitoredConfigurable<?, ?, ?, ?, ?, ?> stateBase) {
        super();
        this.name = name;
        this.stateBase = stateBase;
        this.lock = new Object();
    }
}
