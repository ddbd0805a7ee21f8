/*
 * Watches the device log for each active profile that uses this event. startState keeps one
 * watcher per profile ID in a map. Each watcher subscribes to the shared LogcatMonitor line stream
 * through its own filter, and for every line delivered it triggers the event with an
 * OutputLogCatEntry holding that line. stopState disposes and drops one profile's watcher, and
 * stopMonitor disposes all of them and empties the map. startMonitor does no work, so nothing is
 * observed until some profile's state starts.
 */
package com.fenvolia.taskerm.event.system;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import com.fenvolia.taskerm.event.Event;
import com.fenvolia.taskerm.event.TaskerEventMonitor;
import com.fenvolia.taskerm.logcatmonitor.LogcatMonitor.LogcatFilter;
import com.fenvolia.taskerm.logcatmonitor.LogcatMonitor;
import com.fenvolia.taskerm.rx.RxUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.ixletro.android.taskerm.ConditionEval;
import net.ixletro.android.taskerm.EventContext;
import net.ixletro.android.taskerm.MonitorService;
import net.ixletro.android.taskerm.TaskerProfile;
import net.ixletro.android.taskerm.Logger;

public final class LogCatMonitor extends TaskerEventMonitor<LogCatInput> {
    private final LogCatEvent event;
    /**
     * Keyed by profile ID, with at most one watcher per profile; a disposed entry is replaced on
     * the next startState for that ID.
     */
    private final HashMap<Integer, LogCatWatcher> listeners = new HashMap();

    /**
     * A LogcatFilter that needs a component or filter text before any line can match. The callback
     * it hands to the base writes a given string to the app log under the "LogCatEntry" tag.
     */
    static final class LogCatListener extends LogcatFilter {
        public LogCatListener(String component, String filter, Boolean grepForFilter) {
            super(component, filter, grepForFilter, new Function1() {
                @Override
                public Object invoke(Object obj) {
                    logEntry((String) obj);
                    return Unit.INSTANCE;
                }

                public final void logEntry(String log) {
                    Intrinsics.checkParameterIsNotNull(log, "log");
                    Logger.log("LogCatEntry", log);
                }
            });
        }

        @Override
        public boolean matches(String log) {
            Intrinsics.checkParameterIsNotNull(log, "log");
            CharSequence component = (CharSequence) getComponent();
            if (component == null || component.length() == 0) {
                CharSequence filter = (CharSequence) getFilter();
                if (filter == null || filter.length() == 0) {
                    return false;
                }
            }
            if (super.matches(log)) {
                return true;
            }
            return ConditionEval.matchesPattern(getFilter(), log);
        }
    }

    /**
     * Ties one profile to one live subscription. Service, profile and input can be swapped by
     * update while the listener and subscription stay the same objects.
     */
    private static final class LogCatWatcher {
        private final LogCatEvent event;
        private MonitorService service;
        private TaskerProfile profile;
        private LogCatInput input;
        private final LogCatListener listener;
        private final Disposable subscription;

        public LogCatWatcher(LogCatEvent logCatEvent, MonitorService monitorService, TaskerProfile taskerProfile, LogCatInput logCatInput) {
            Intrinsics.checkParameterIsNotNull(logCatEvent, "event");
            Intrinsics.checkParameterIsNotNull(monitorService, "service");
            Intrinsics.checkParameterIsNotNull(taskerProfile, "profile");
            Intrinsics.checkParameterIsNotNull(logCatInput, "input");
            this.event = logCatEvent;
            this.service = monitorService;
            this.profile = taskerProfile;
            this.input = logCatInput;
            // The listener is built from the input once; later input changes reach it only through
            // update's setters.
            this.listener = new LogCatListener(this.input.getComponent(), this.input.getFilter(), this.input.getGrepForFilter());
            // Each delivered line becomes an OutputLogCatEntry and triggers the event for the
            // watcher's current profile ID. Reading through the getters means values swapped in by
            // update apply to later lines.
            Disposable subscription = LogcatMonitor.INSTANCE.observeLines(this.listener).subscribe(new Consumer() {
                @Override
                public void accept(Object obj) {
                    emitLine((String) obj);
                }

                public final void emitLine(String line) {
                    Intrinsics.checkParameterIsNotNull(line, "it");
                    LogCatWatcher.this.emitOutput(LogCatWatcher.this.getService(), LogCatWatcher.this.getInput(), new OutputLogCatEntry(line), LogCatWatcher.this.getProfile().getProfileId());
                }
            }, new Consumer() {
                @Override
                public void accept(Object obj) {
                    onError((Throwable) obj);
                }

                public final void onError(Throwable error) {
                    Intrinsics.checkParameterIsNotNull(error, "it");
                    RxUtils.logError((Context) LogCatWatcher.this.getService(), error);
                }
            });
            Intrinsics.checkExpressionValueIsNotNull(subscription, "Logcat.addListenerRaw(li…r(service, it)\n        })");
            this.subscription = subscription;
        }

        public final MonitorService getService() {
            return this.service;
        }

        public final TaskerProfile getProfile() {
            return this.profile;
        }

        public final LogCatInput getInput() {
            return this.input;
        }

        public final boolean isDisposed() {
            return this.subscription.isDisposed();
        }

        public final void dispose() {
            this.subscription.dispose();
        }

        /**
         * Updates in place instead of resubscribing: the new filter values are written into the
         * existing listener, and the new service, profile and input are used for lines emitted
         * afterwards.
         */
        public final void update(MonitorService monitorService, TaskerProfile taskerProfile, LogCatInput logCatInput) {
            Intrinsics.checkParameterIsNotNull(monitorService, "service");
            Intrinsics.checkParameterIsNotNull(taskerProfile, "profile");
            Intrinsics.checkParameterIsNotNull(logCatInput, "input");
            this.service = monitorService;
            this.profile = taskerProfile;
            this.input = logCatInput;
            this.listener.setComponent(logCatInput.getComponent());
            this.listener.setFilter(logCatInput.getFilter());
            this.listener.setGrepForFilter(logCatInput.getGrepForFilter());
        }

        public final void emitOutput(MonitorService monitorService, LogCatInput logCatInput, OutputLogCatEntry outputLogCatEntry, int profileId) {
            Intrinsics.checkParameterIsNotNull(monitorService, "receiver$0");
            Intrinsics.checkParameterIsNotNull(logCatInput, "input");
            Intrinsics.checkParameterIsNotNull(outputLogCatEntry, "output");
            // The service fills both of the first two trigger parameters, and the profile ID
            // routes the trigger to this watcher's profile.
            Event.trigger$default(this.event, monitorService, monitorService, logCatInput, outputLogCatEntry, Integer.valueOf(profileId), null, 32, null);
        }
    }

    public LogCatMonitor(LogCatEvent event) {
        super("LogCat", event);
        Intrinsics.checkParameterIsNotNull(event, "event");
        this.event = event;
    }

    /**
     * Disposes each watcher that is still live, skipping ones already disposed, then empties the
     * map so a later startState starts fresh.
     */
    private final void clearListeners() {
        Iterator entrySetIterator = this.listeners.entrySet().iterator();
        while (entrySetIterator.hasNext()) {
            LogCatWatcher watcher = (LogCatWatcher) ((Map.Entry) entrySetIterator.next()).getValue();
            if (watcher.isDisposed()) {
                continue;
            }
            watcher.dispose();
        }
        this.listeners.clear();
    }

    @Override
    public boolean startMonitor(MonitorService monitorService) {
        // Reports success without subscribing to anything; subscriptions are made per profile in
        // startState.
        Intrinsics.checkParameterIsNotNull(monitorService, "service");
        return true;
    }

    @Override
    public void stopMonitor(MonitorService monitorService) {
        Intrinsics.checkParameterIsNotNull(monitorService, "service");
        clearListeners();
    }

    @Override
    public boolean startState(MonitorService monitorService, TaskerProfile taskerProfile, EventContext eventContext, LogCatInput logCatInput) {
        Intrinsics.checkParameterIsNotNull(monitorService, "service");
        Intrinsics.checkParameterIsNotNull(taskerProfile, "profile");
        Intrinsics.checkParameterIsNotNull(eventContext, "state");
        Intrinsics.checkParameterIsNotNull(logCatInput, "input");
        // For example, a second startState for profile 7 while its watcher is live only updates
        // that watcher, so the log stream is not subscribed twice. If that watcher was disposed, a
        // new one replaces it in the map.
        LogCatWatcher logCatWatcher = (LogCatWatcher) this.listeners.get(Integer.valueOf(taskerProfile.getProfileId()));
        if (logCatWatcher == null || logCatWatcher.isDisposed()) {
            this.listeners.put(Integer.valueOf(taskerProfile.getProfileId()), new LogCatWatcher(this.event, monitorService, taskerProfile, logCatInput));
            return true;
        }
        logCatWatcher.update(monitorService, taskerProfile, logCatInput);
        return true;
    }

    /**
     * An unknown profile ID does nothing, since nothing is disposed and remove finds no key.
     */
    private final void removeListener(int profileId) {
        LogCatWatcher logCatWatcher = (LogCatWatcher) this.listeners.get(Integer.valueOf(profileId));
        if (logCatWatcher != null) {
            logCatWatcher.dispose();
        }
        this.listeners.remove(Integer.valueOf(profileId));
    }

    @Override
    public void stopState(MonitorService monitorService, TaskerProfile taskerProfile, EventContext eventContext, LogCatInput logCatInput) {
        Intrinsics.checkParameterIsNotNull(monitorService, "service");
        Intrinsics.checkParameterIsNotNull(taskerProfile, "profile");
        Intrinsics.checkParameterIsNotNull(eventContext, "state");
        Intrinsics.checkParameterIsNotNull(logCatInput, "input");
        // Neither the state nor the input is consulted; stopping goes by profile ID alone.
        removeListener(taskerProfile.getProfileId());
    }
}
