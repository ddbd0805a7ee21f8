/*
 * Applies, saves and restores navigation bar configs by writing system settings.
 * applyNavigationBar converts a config to a setting value and passes it to readSettingValue. That
 * method writes the value or, when it is empty, checks the setting and runs applyBarOrder on the
 * global hide-bar and key-order settings. The last config is kept as JSON in preferences so
 * reapplyLastNavigationBar can reset the bar and apply it again. Every setting call blocks its
 * thread through blockingGet.
 */
package com.fenvolia.taskerm.action.input;

import android.content.Context;

import com.fenvolia.taskerm.gson.GsonHolder;
import com.fenvolia.taskerm.navigationbar.NavigationBarTaskStore;
import com.fenvolia.taskerm.preference.PreferenceUtils;
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.securesettings.SecureSetting;
import com.fenvolia.taskerm.securesettings.SecureSettings;
import com.fenvolia.taskerm.securesettings.SettingValue;
import com.fenvolia.taskerm.securesettings.SettingsTable;
import com.fenvolia.taskerm.util.TaskerExtensions;

import io.reactivex.Single;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import net.ixletro.android.taskerm.TaskerDataStore;
import net.ixletro.android.taskerm.Logger;

public final class NavigationBarHelperKt {
    private static final SecureSetting hideBarSpec() {
        return new SecureSetting(SettingsTable.Global, "navigationbar_hide_bar", false, 0, 0, 28, null);
    }

    private static final SettingValue hideBarValue(boolean enabled) {
        return new SettingValue(hideBarSpec(), enabled ? "1" : "0");
    }

    private static final SecureSetting barOrderSpec() {
        return new SecureSetting(SettingsTable.Global, "navigationbar_key_order", false, 0, 0, 28, null);
    }

    private static final SettingValue barOrderValue(boolean enabled) {
        return new SettingValue(barOrderSpec(), enabled ? "1" : "0");
    }

    /**
     * Errors are logged and swallowed. A write made before the failure stays in place, and callers
     * get no signal.
     */
    private static final void applyBarOrder(Context context, String input) {
        try {
            String currentOrder = (String) SecureSettings.readSetting(context, barOrderSpec()).blockingGet();
            CharSequence charSequence = currentOrder;
            // An unset or empty key order means nothing is written at all, not even the hide-bar
            // value.
            if (charSequence == null || charSequence.length() == 0) {
                return;
            }
            // The hide-bar setting becomes "0" when the input contains the marker string and "1"
            // otherwise, so an empty input writes "1".
            SecureSettings.writeSetting(context, hideBarValue(!input.contains("pin[0.0000001]"))).blockingGet();
            // Only an empty input goes on to rewrite the key order.
            if (!"".equals(input)) {
                return;
            }
            // Any stored order other than "1" counts as false. "1" writes "0" then "1", while "2",
            // for example, writes "1" then "0" and ends as "0".
            boolean equals = "1".equals(currentOrder);
            // Write the opposite order first, then the current one again
            SecureSettings.writeSetting(context, barOrderValue(!equals)).blockingGet();
            SecureSettings.writeSetting(context, barOrderValue(equals)).blockingGet();
        } catch (Exception e) {
            Logger.logThrowable("NavigationBar", "Couldn't toggle bar order", (Throwable) e);
        }
    }

    private static final Boolean readSettingValue(SettingValue settingValue, Context context) {
        Single<Boolean> writeSetting;
        CharSequence value = (CharSequence) settingValue.getValue();
        // A non-empty value is written and the write's result is returned. An empty value is only
        // checked with hasSetting, and applyBarOrder then runs with empty input, which can rewrite
        // the key order.
        if (value.length() == 0) {
            writeSetting = SecureSettings.hasSetting(context, settingValue);
            applyBarOrder(context, settingValue.getValue());
        } else {
            writeSetting = SecureSettings.writeSetting(context, settingValue);
        }
        return (Boolean) writeSetting.blockingGet();
    }

    private static final void saveLastNavigationBar(Context context, NavigationBarConfig navigationBarConfig) {
        PreferenceUtils.setJson(context, "LAST_NAVIGATION_BAR", navigationBarConfig, PreferenceUtils.getPreferences(context));
    }

    private static final NavigationBarConfig readLastNavigationBar(Context context) {
        // Returns null when nothing was saved. A stored string is parsed back with the Gson
        // instance from GsonHolder.
        String string = PreferenceUtils.getPreferences(context).getString("LAST_NAVIGATION_BAR", null);
        if (string != null) {
            return (NavigationBarConfig) GsonHolder.getGsonPretty().fromJson(string, NavigationBarConfig.class);
        }
        return null;
    }

    private static final void applyInput(Context context, NavigationBarConfig navigationBarConfig) {
        Logger.logInfo("NavigationBar", "Applying Navigation bar input: " + TaskerExtensions.toJson(navigationBarConfig));
        NavigationBarTaskStore navigationBarTaskStore = new NavigationBarTaskStore(context);
        TaskerDataStore activeData = TaskerDataStore.getActiveData(context);
        // convertCommand gets a function that maps each string through getIconForTask on the
        // active data. The Boolean result of the apply is dropped.
        readSettingValue(new NavigationBarAction2().getSecureSetting(context, navigationBarTaskStore.convertCommand(navigationBarConfig.getNavigationBarValue(), (Function1<String, String>) it -> TaskerExtensions.getIconForTask(activeData, it))), context);
    }

    public static final Boolean applySettingValue(SettingValue settingValue, Context context) {
        return readSettingValue(settingValue, context);
    }

    public static final void saveNavigationBar(Context context, NavigationBarConfig navigationBarConfig) {
        saveLastNavigationBar(context, navigationBarConfig);
    }

    public static final void toggleBarOrder(Context context, String input) {
        applyBarOrder(context, input);
    }

    public static final NavigationBarConfig loadLastNavigationBar(Context context) {
        return readLastNavigationBar(context);
    }

    public static final void applyNavigationBar(Context context, NavigationBarConfig navigationBarConfig) {
        applyInput(context, navigationBarConfig);
    }

    public static final void reapplyLastNavigationBar(Context context) {
        // Resets the bar to an empty input, then applies the last saved input again
        RxUtils.runAndSubscribe((Function0<Unit>) () -> {
            try {
                NavigationBarConfig lastConfig = loadLastNavigationBar(context);
                // With nothing saved, the reset step is skipped as well.
                if (lastConfig == null) {
                    return Unit.INSTANCE;
                }
                applyNavigationBar(context, new NavigationBarConfig());
                // The one-second pause comes between the empty write and the saved one. An
                // interrupt here is caught below, and the saved config is then not applied.
                Thread.sleep(1000L);
                applyNavigationBar(context, lastConfig);
            } catch (Exception e) {
                Logger.logThrowable("NavigationBar", "Can't apply last navigation bar input", e);
            }
            return Unit.INSTANCE;
        });
    }
}
