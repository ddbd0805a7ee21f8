package com.fenvolia.taskerm.state.darkmode;

import com.fenvolia.taskerm.util.SdkLevel;
import android.annotation.TargetApi;
import android.content.Context;

import com.fenvolia.taskerm.display.NightModeController;
import com.fenvolia.taskerm.securesettings.CustomSettingListener;
import com.fenvolia.taskerm.securesettings.SecureSettingChange;
import com.fenvolia.taskerm.state.StateMonitor;
import com.fenvolia.taskerm.util.AndroidVersions;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.SystemUtilsKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import net.ixletro.android.taskerm.MonitorService;
import net.ixletro.android.taskerm.StateContext;
import net.ixletro.android.taskerm.TaskerProfile;

/**
 * Watches the system night mode settings while monitoring is active. startMonitor registers a
 * CustomSettingListener on NightModeController's night mode settings, keyed by name. On each
 * change, SettingChangeHandler waits until the night mode value differs from the last value
 * recorded in a shared holder, stores the new value, and asks for a state update. stopMonitor
 * removes those listeners. startState and stopState do no per-profile work, so one listener serves
 * all profiles.
 */
@TargetApi(28)
public final class StateMonitorDarkMode extends StateMonitor<DarkModeInput> {
    static final KProperty[] delegates = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(StateMonitorDarkMode.class), "states", "getStates()Ljava/util/HashSet;"))};
    /**
     * Built only on first access, through DarkModeStateSetFactory.
     */
    private final Lazy states = LazyKt.lazy(DarkModeStateSetFactory.INSTANCE);
    /**
     * Non-null only between a successful startMonitor and the next stopMonitor.
     */
    private CustomSettingListener listener;

    public StateMonitorDarkMode(StateDarkMode state) {
        super("DarkMode", state);
        Intrinsics.checkParameterIsNotNull(state, "state");
    }

    @Override
    public boolean startMonitor(MonitorService service) {
        Intrinsics.checkParameterIsNotNull(service, "service");
        // On an unsupported platform nothing is registered, and false reports that monitoring did
        // not start.
        if (SdkLevel.isUnsupportedVersion()) {
            return false;
        }
        // A shared mutable holder, so the handler and its wait predicate see the same last value.
        // Null means no value has been seen yet.
        Ref.ObjectRef<Boolean> lastValue = new Ref.ObjectRef<>();
        lastValue.element = null;
        CustomSettingListener customSettingListener = new CustomSettingListener(service);
        // DarkModeSettingNameSelector supplies each setting's key as its listener name.
        customSettingListener.addListeners(NightModeController.companion.getNightModeSettings(), 0, DarkModeSettingNameSelector.INSTANCE);
        // Change events go to SettingChangeHandler. Listener errors are only logged by
        // DarkModeErrorLogger.
        customSettingListener.startListening(new SettingChangeHandler(service, lastValue), DarkModeErrorLogger.INSTANCE);
        // Kept so stopMonitor can remove the same listeners later.
        this.listener = customSettingListener;
        return true;
    }

    @Override
    public void stopMonitor(MonitorService service) {
        Intrinsics.checkParameterIsNotNull(service, "service");
        CustomSettingListener customSettingListener = this.listener;
        if (customSettingListener != null) {
            // Removes the same settings with the same 0 argument used in addListeners.
            customSettingListener.removeListeners(NightModeController.companion.getNightModeSettings(), 0);
        }
        // Cleared even when it was already null, so a second stopMonitor does nothing.
        this.listener = null;
    }

    @Override
    public boolean startState(MonitorService service, TaskerProfile profile, StateContext state, DarkModeInput input) {
        Intrinsics.checkParameterIsNotNull(service, "service");
        Intrinsics.checkParameterIsNotNull(profile, "profile");
        Intrinsics.checkParameterIsNotNull(state, "state");
        Intrinsics.checkParameterIsNotNull(input, "input");
        // Returns true with no per-profile setup, because the global listener from startMonitor
        // already covers every profile.
        return true;
    }

    @Override
    public void stopState(MonitorService service, TaskerProfile profile, StateContext state, DarkModeInput input) {
        Intrinsics.checkParameterIsNotNull(service, "service");
        Intrinsics.checkParameterIsNotNull(profile, "profile");
        Intrinsics.checkParameterIsNotNull(state, "state");
        Intrinsics.checkParameterIsNotNull(input, "input");
    }

    /**
     * Predicate for waitUntil. It ignores its integer argument and compares the live night mode
     * value with lastValue.
     */
    private static final class ValueChangedSinceLastCheck extends Lambda<Boolean> implements Function1<Integer, Boolean> {
        final MonitorService service;
        final Ref.ObjectRef<Boolean> lastValue;

        ValueChangedSinceLastCheck(Ref.ObjectRef<Boolean> lastValue, MonitorService monitorService) {
            super(1);
            this.lastValue = lastValue;
            this.service = monitorService;
        }

        @Override
        public Boolean invoke(Integer num) {
            return Boolean.valueOf(check(num.intValue()));
        }

        public final boolean check(int i) {
            // areEqual accepts a null lastValue. Before the first change, lastValue is null, so
            // for example a live TRUE differs from null and the wait ends at once.
            return !Intrinsics.areEqual(Boolean.valueOf(ContextUtils.isNightModeActive((Context) this.service)), (Boolean) this.lastValue.element);
        }
    }

    private final class SettingChangeHandler extends Lambda<Unit> implements Function1<SecureSettingChange, Unit> {
        final Ref.ObjectRef<Boolean> lastValue;
        final MonitorService service;

        SettingChangeHandler(MonitorService monitorService, Ref.ObjectRef<Boolean> lastValue) {
            super(1);
            this.service = monitorService;
            this.lastValue = lastValue;
        }

        @Override
        public Unit invoke(SecureSettingChange secureSettingChange) {
            onChange(secureSettingChange);
            return Unit.INSTANCE;
        }

        public final void onChange(SecureSettingChange secureSettingChange) {
            Intrinsics.checkParameterIsNotNull(secureSettingChange, "it");
            // wait until the night mode value differs from the last one seen
            SystemUtilsKt.waitUntil(250L, 10, new ValueChangedSinceLastCheck(this.lastValue, this.service));
            // The value is re-read after the wait and stored, so the next change is compared
            // against it.
            this.lastValue.element = Boolean.valueOf(ContextUtils.isNightModeActive((Context) this.service));
            // Requested only after lastValue is updated, so the checker sees the settled night
            // mode value.
            StateMonitorDarkMode.this.requestStateUpdate(this.service);
        }
    }
}
