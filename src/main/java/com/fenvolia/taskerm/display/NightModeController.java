/*
 * Toggler for system night mode. setState refuses below Android 8 and otherwise writes the
 * ui_night_mode secure setting through SecureSettings: "2" to enable, "1" to disable. When
 * SdkLevel.isNewerSdk is false it then toggles car mode twice through a lazily looked-up
 * UiModeManager. getState asks ContextUtils and reports false on any exception. The shared
 * SecureSetting objects live in static lazies reached through Companion, and waitForState defers
 * to Toggler's defaults.
 */
package com.fenvolia.taskerm.display;

import com.fenvolia.taskerm.util.SdkLevel;
import android.app.UiModeManager;
import android.content.Context;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.Unit;

import com.fenvolia.taskerm.action.Toggler;
import com.fenvolia.taskerm.securesettings.SecureSetting;
import com.fenvolia.taskerm.securesettings.SecureSettings;
import com.fenvolia.taskerm.securesettings.SettingValue;
import com.fenvolia.taskerm.util.AndroidVersions;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.SuccessResult;

public final class NightModeController implements Toggler {
    /**
     * Reflection handle for the uiModeManager property, indexed 0 by getUiModeManager.
     */
    static final KProperty[] delegates = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(NightModeController.class), "uiModeManager", "getUiModeManager()Landroid/app/UiModeManager;"))};
    public static final Companion companion = new Companion(null);
    /**
     * Built once on first access and shared by all instances; nightModeSettings puts this same
     * object at the start of its array.
     */
    private static final Lazy nightModeSetting = LazyKt.lazy((kotlin.jvm.functions.Function0) NightModeSettingFactory.INSTANCE);
    private static final Lazy nightModeSettings = LazyKt.lazy((kotlin.jvm.functions.Function0) NightModeSettingsFactory.INSTANCE);
    private final Context context;
    /**
     * Looked up on first use; the car-mode methods treat a null manager as unavailable.
     */
    private final Lazy uiModeManagerLazy;


    @Override
    public io.reactivex.Completable waitForState(boolean state, long timeout, long interval, long delay) {
        return Toggler.TogglerDefaults.waitForState(this, state, timeout, interval, delay);
    }

    public final Context getContext() {
        return this.context;
    }

    private final UiModeManager getUiModeManager() {
        Lazy lazy = this.uiModeManagerLazy;
        KProperty property = delegates[0];
        return (UiModeManager) lazy.getValue();
    }

    /**
     * Returns Unit when the call was made and null when no UiModeManager exists, so callers can
     * tell the two apart.
     */
    public final Unit enableCarMode() {
        UiModeManager uiModeManager = getUiModeManager();
        if (uiModeManager != null) {
            uiModeManager.enableCarMode(2);
            return Unit.INSTANCE;
        }
        return null;
    }

    public final Unit disableCarMode() {
        UiModeManager uiModeManager = getUiModeManager();
        if (uiModeManager != null) {
            uiModeManager.disableCarMode(0);
            return Unit.INSTANCE;
        }
        return null;
    }

    /**
     * When getCurrentModeType returns 3 car mode is disabled, for any other value it is enabled.
     * The result is success whenever a manager exists, because the Unit or null from the helpers
     * is not checked.
     */
    public final Result toggleCarMode() {
        Result result;
        UiModeManager uiModeManager = getUiModeManager();
        if (uiModeManager == null) {
            result = Results.errorMessage("Couldn't get Ui manager");
        } else {
            boolean z = false;
            if (uiModeManager.getCurrentModeType() == 3) {
                z = true;
            }
            if (z) {
                disableCarMode();
            } else {
                enableCarMode();
            }
            result = new SuccessResult();
        }
        return (Result) result;
    }


    @Override
    public Result setState(boolean enabled) {
        if (SdkLevel.isBelowOreo()) {
            return Results.errorMessage("Setting only works on Android 8 and above");
        }
        try {
            // blockingGet waits for the write, so this blocks the calling thread. A false result
            // becomes an error message, and any exception from the write or from the car-mode
            // toggles is caught below and returned as a MessageError.
            if (!((Boolean) SecureSettings.writeSetting(this.context, new SettingValue(NightModeController.companion.getNightModeSetting(), enabled ? "2" : "1")).blockingGet()).booleanValue()) {
                return Results.errorMessage("Couldn't change setting");
            }
            if (SdkLevel.isNewerSdk()) {
                return new SuccessResult();
            }
            // older versions only apply the setting after car mode is toggled on and off again
            Result result = toggleCarMode();
            // If the first toggle fails, its error is returned and the second is skipped;
            // otherwise the second toggle's result is returned, so car mode is flipped and flipped
            // back.
            if (!result.isSuccess()) {
                return result;
            }
            return toggleCarMode();
        } catch (Exception e) {
            return (Result) new MessageError((Throwable) e);
        }
    }

    @Override
    public boolean getState() {
        boolean z;
        try {
            // Any exception while reading counts as night mode off.
            z = companion.isNightModeActive(this.context);
        } catch (Exception e) {
            z = false;
        }
        return z;

    }

    /**
     * Static entry point that forwards to the companion for callers without an instance.
     */
    public static final boolean isNightModeActive(Context context) {
        return companion.isNightModeActive(context);
    }


    public NightModeController(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        // Captures this controller, so the lookup uses its context at the first getUiModeManager
        // call rather than at construction.
        final class UiModeManagerLookup extends Lambda implements kotlin.jvm.functions.Function0 {


            public UiModeManagerLookup() {
                super(0);
            }


            public final UiModeManager lookup() {
                return ContextUtils.getUiModeManager(NightModeController.this.getContext());
            }

            @Override
            public Object invoke() {
                return lookup();
            }
        }
        this.uiModeManagerLazy = LazyKt.lazy((kotlin.jvm.functions.Function0) new UiModeManagerLookup());
    }

    public static final class Companion {
        static final KProperty[] delegates = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "settingToChange", "getSettingToChange()Lcom/fenvolia/taskerm/securesettings/SecureSetting;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "settingsToMonitor", "getSettingsToMonitor()[Lcom/fenvolia/taskerm/securesettings/SecureSetting;"))};

        private Companion() {
        }


        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final boolean isNightModeActive(Context context) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
            return ContextUtils.isNightModeActive(context);
        }

        public final SecureSetting getNightModeSetting() {
            Lazy lazy = NightModeController.nightModeSetting;
            KProperty property = delegates[0];
            return (SecureSetting) lazy.getValue();
        }

        /**
         * The array is built once and the same instance is returned on every call, so a change
         * made to it by one caller is seen by all.
         */
        public final SecureSetting[] getNightModeSettings() {
            Lazy lazy = NightModeController.nightModeSettings;
            KProperty property = delegates[1];
            return (SecureSetting[]) lazy.getValue();
        }
    }
}
