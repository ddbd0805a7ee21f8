/*
 * Implements an immersive-mode action by writing the Global setting policy_control.
 * getSecureSetting builds the value through buildPolicyValue, which resolves the requested mode
 * with resolveMode and names it with toImmersiveName. Mode "4" means toggle: the current
 * policy_control is read synchronously to decide what to do. The last mode other than off is kept
 * in ImmersiveModePrefs so a toggle can restore it.
 */
package com.fenvolia.taskerm.action.display;

import io.reactivex.Single;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.fenvolia.taskerm.action.settings.SecureSettingsActionBase;
import com.fenvolia.taskerm.helper.settingactions.ActionInput;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.helper.settingactions.BaseSettingHelper;
import com.fenvolia.taskerm.securesettings.SecureSetting;
import com.fenvolia.taskerm.securesettings.SecureSettingException;
import com.fenvolia.taskerm.securesettings.SecureSettings;
import com.fenvolia.taskerm.securesettings.SettingValue;
import com.fenvolia.taskerm.securesettings.SettingsTable;
import com.fenvolia.taskerm.util.PermissionRequester;

import kotlin.text.StringsKt;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.R;

public final class ImmersiveModeAction extends BaseSettingHelper {
    private final int titleResId;

    public ImmersiveModeAction() {
        super(
                new FlaggedMessage(
                        906,
                        R.string.an_immersive_mode,
                        40,
                        4,
                        "immersive_mode",
                        0,
                        R.string.pl_mode,
                        "",
                        0,
                        1
                )
        );
        titleResId = 5112;
    }

    @Override
    public String[] getPermissions(Context context, Object args) {
        return buildOptions(context, (ActionInput) args);
    }

    public String[] buildOptions(Context context, ActionInput args) {
        return PermissionRequester.Companion.getWriteSecureSettingsPermissions();
    }

    @Override
    public ActionRunner createHelper(
            ExecuteService service,
            Action action,
            Bundle taskVars
    ) {
        return buildExecute(service, action, taskVars);
    }

    public DisplayDensityResetExecute buildExecute(
            ExecuteService service,
            Action action,
            Bundle taskVars
    ) {
        // The cast throws ClassCastException unless this class is also a SecureSettingsActionBase.
        return new DisplayDensityResetExecute(service, action, (SecureSettingsActionBase) this);
    }

    @Override
    public Integer getVersionCode() {
        return titleResId;
    }

    @Override
    public Integer getIconResId(Resources res, int flags, ElementHost action) {
        // The icon request always yields the immersive_mode_sources array resource.
        return R.array.immersive_mode_sources;
    }

    private Single<Boolean> observePolicyControl(Context context) {
        return SecureSettings.readSetting(
                context,
                new SecureSetting(SettingsTable.Global, "policy_control", false, 0, 0, 28, null)
        )
                .map((io.reactivex.functions.Function<String, Boolean>) policy -> StringsKt.contains(policy, "immersive", false));
    }

    // "4" toggles: off while immersive mode is on, otherwise back to the last mode used
    private String resolveMode(String value, Context context) {
        if ("4".equals(value)) {
            String result;
            // blockingGet makes the calling thread wait for the settings read, and the if then
            // unboxes the Boolean.
            Boolean isEnabled = observePolicyControl(context).blockingGet();
            if (isEnabled) {
                result = "0";
            } else {
                result = ImmersiveModePrefs.getLastMode(context);
                if (result == null) {
                    // When no mode was ever saved this falls back to "3", which toImmersiveName
                    // names "full".
                    result = "3";
                }
            }
            return result;
        } else {
            // Neither "0" nor "4" is ever saved, so a later toggle restores only a named mode.
            if (!"0".equals(value)) {
                ImmersiveModePrefs.saveLastMode(context, value);
            }
            return value;
        }
    }

    private String buildPolicyValue(String value, Context context) {
        StringBuilder builder = new StringBuilder();
        String resolvedValue = resolveMode(value, context);
        // toImmersiveName gets the original value and resolves it again, so "1" gives
        // "immersive.status=*". When the value resolves to "0", "null" is written before the "*"
        // in place of a mode name.
        builder.append("0".equals(resolvedValue) ? "null" : toImmersiveName(value, context) + '=');
        builder.append('*');
        return builder.toString();
    }

    private String toImmersiveName(String value, Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append("immersive.");
        String resolvedValue = resolveMode(value, context);
        String modeName;
        // "0" and "3" both give "full"; any resolved value outside "0" to "3", such as "7", ends
        // in a SecureSettingException.
        switch (resolvedValue) {
            case "0":
                modeName = "full";
                break;
            case "1":
                modeName = "status";
                break;
            case "2":
                modeName = "navigation";
                break;
            case "3":
                modeName = "full";
                break;
            default:
                throw sneakyThrow(new SecureSettingException("Could not set immersive mode to " + value));
        }

        builder.append(modeName);
        return builder.toString();
    }

    @Override
    public SettingValue getSecureSetting(Context context, String value) {
        // The value string comes from buildPolicyValue, so this call may block while it reads
        // settings and may write preferences.
        return new SettingValue(
                SettingsTable.Global,
                "policy_control",
                this.buildPolicyValue(value, context),
                false,
                0,
                0,
                48,
                null
        );
    }

    // Rethrows the exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the exception is thrown as it is, whatever its type.
        // The RuntimeException return type only lets callers write throw sneakyThrow(...), so the
        // compiler sees that branch end.
        throw (T) thrown;
    }
}
