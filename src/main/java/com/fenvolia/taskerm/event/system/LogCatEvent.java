/*
 * Defines the logcat event type: its spec, permissions, version limits, and the factories that
 * build its input, editor, per-use instance and monitor. One LogCatMonitor per event object is
 * created lazily and returned by every getMonitor call, whereas getTrigger and getHelper build a
 * fresh object on each call. The input from createInput starts with no component, filter or grep
 * flag, and with OutputLogCatEntry as its output class.
 */
package com.fenvolia.taskerm.event.system;

import android.content.Context;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.fenvolia.taskerm.event.Event;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.state.Level;
import com.fenvolia.taskerm.util.PermissionRequester;

import net.ixletro.android.taskerm.EventEdit;
import net.ixletro.android.taskerm.EventSpec;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class LogCatEvent extends Event<LogCatInput, LogCatEdit, LogCatEventMonitor, LogCatMonitor> {
    public LogCatEvent() {
        // The string resources appear in the order output variables, component, filter,
        // grep-for-filter, which matches LogCatInput's argument indexes 0 to 3.
        super(new EventSpec(
                2085,
                R.string.en_logcat_entry,
                90,
                "logcat_entry",
                null,
                null,
                false,
                false,
                5,
                R.string.pl_output_variables,
                "",
                1,
                1,
                R.string.pl_component,
                "t:1",
                1,
                1,
                R.string.word_filter,
                "t:8:?",
                1,
                3,
                R.string.pl_grep_for_filter,
                "",
                0
        ));
    }

    /**
     * No OS version, app version or run context restricts this event.
     */
    public Boolean isAllowed(int osVersion, String apkVersionName, String runContext) {
        return true;
    }

    @Override
    public Level getTaskerConfig() {
        return Level.Level15;
    }

    public ActionArgsHelper createEdit(HasArgsEdit hasArgsEdit) {
        // The argument must be an EventEdit, otherwise the cast throws ClassCastException.
        return getHelper((EventEdit) hasArgsEdit);
    }

    @Override
    public LogCatMonitor getMonitor() {
        return getLogCatMonitor();
    }

    @Override
    public String[] getPermissions(Context context, LogCatInput actionInput) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // The read-logs permission set is requested no matter what the configured input holds.
        return PermissionRequester.Companion.getReadLogsPermissions();
    }

    public LogCatInput createDefaultInput() {
        return createInput();
    }

    @Override
    public Integer getVersionCode() {
        return 5214;
    }

    @Override
    public LogCatEventMonitor getTrigger() {
        // Each call creates a new LogCatEventMonitor bound to this event.
        return createEventMonitor();
    }

    @Override
    public Integer getMinApi() {
        return 24;
    }

    @Override
    public LogCatInput createInput() {
        // Mask 15 sets all four default bits, so component, filter and grep flag are null and the
        // output class is OutputLogCatEntry.
        return new LogCatInput(null, null, null, null, 15, null);
    }

    @Override
    public LogCatEdit getHelper(EventEdit hasArgsEdit) {
        Intrinsics.checkParameterIsNotNull(hasArgsEdit, "hasArgsEdit");
        return new LogCatEdit(hasArgsEdit, this);
    }

    public LogCatEventMonitor createEventMonitor() {
        return new LogCatEventMonitor(this);
    }

    final static KProperty[] monitorProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(LogCatEvent.class), "monitor", "getMonitor()Lcom/fenvolia/taskerm/event/system/EventMonitorLogCat;"))};
    /**
     * Kotlin's lazy uses synchronized initialization by default, so concurrent first calls to
     * getMonitor still share one LogCatMonitor.
     */
    private final Lazy monitorLazy = LazyKt.lazy(new Function0() {

        public final LogCatMonitor createMonitor() {
            return new LogCatMonitor(LogCatEvent.this);
        }

        @Override
        public Object invoke() {
            return createMonitor();
        }
    });

    public LogCatMonitor getLogCatMonitor() {
        Lazy lazyMonitor = monitorLazy;
        KProperty property = monitorProperties[0];
        return (LogCatMonitor) lazyMonitor.getValue();
    }
}
