package com.fenvolia.taskerm.helper.settingactions;

import android.os.Bundle;

import com.fenvolia.taskerm.action.settings.SecureSettingsActionBase;
import com.fenvolia.taskerm.notification.NotificationManagementNotificationAction;
import com.fenvolia.taskerm.notification.SecureSettingsHelpNotificationAction;
import com.fenvolia.taskerm.securesettings.SecureSettingMissingException;
import com.fenvolia.taskerm.securesettings.SecureSettings;
import com.fenvolia.taskerm.securesettings.SettingValue;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.PermissionRequester;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;

import io.reactivex.Single;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.StartupInit;
import net.ixletro.android.taskerm.Logger;

/**
 * Base for actions that write one system or secure setting; results use -5 for success and -3 for
 * failure, and applyValue treats any code but -5 as an error.
 */
public abstract class SettingWriteAction<TInput extends ActionInput> extends ActionRunner<TInput> {
    public SettingWriteAction(ExecuteService service, Action action, SecureSettingsActionBase<TInput> actionBaseCustomSetting, Bundle taskVars) {
        super(service, action, taskVars, actionBaseCustomSetting);
        this.actionBaseCustomSetting = actionBaseCustomSetting;
    }

    /**
     * For runners that write a setting without the task's local variables.
     */
    public SettingWriteAction(ExecuteService service, Action action, SecureSettingsActionBase<TInput> actionBaseCustomSetting) {
        this(service, action, actionBaseCustomSetting, new Bundle());
    }

    private final SecureSettingsActionBase<TInput> actionBaseCustomSetting;

    private final boolean ready = true;

    @Override
    public Result execute(TInput input) {
        return new MessageError("Error with setting");
    }

    /**
     * Blocks until the write finishes; any error becomes false, so callers only ever see true or
     * false, never an exception.
     */
    private Boolean applyWithErrorHandling(Single<Boolean> writer) {
        return writer.onErrorResumeNext(throwable -> {
            Logger.error("E", throwable.getMessage());
            // A missing secure setting permission also posts a help notification, so the user can
            // grant it.
            if (throwable instanceof SecureSettingMissingException) {
                Logger.warning("E", "can't change setting: no write secure settings permission. Check notifications");
                getService().helper.hasPermissionsNotifyIfNot(PermissionRequester.Companion.getWriteSecureSettings(), new SecureSettingsHelpNotificationAction(getService()));
            }
            return Single.just(false);
        }).blockingGet();
    }

    public Single<Boolean> canApply(String value) {
        return SecureSettings.isSettingEnabled(getService(), actionBaseCustomSetting.getSecureSetting(getService(), value));
    }

    public int setSystemSetting(String value, boolean tryRoot, boolean checkEmptyOnly) {
        // Without write system settings permission the user is notified and -3 is returned before
        // any write is tried.
        if (getService().helper.hasPermissionsNotifyIfNot(PermissionRequester.Companion.getWriteSystemSettings(), new NotificationManagementNotificationAction(getService()))) return applySetting(actionBaseCustomSetting.getSecureSetting(getService(), value), tryRoot, checkEmptyOnly);
        Logger.warning("E", "can't change setting: no write system settings permission. Check notifications");
        return -3;
    }

    public int applySetting(SettingValue setting, boolean tryRoot, boolean checkEmptyOnly) {
        // attempt() is run again after root is enabled, so it reads the setting each time rather
        // than caching a result.
        class ApplyAttempt extends Lambda implements Function0 {
            ApplyAttempt() {
                super(0);
            }

            @Override
            public Object invoke() {
                return attempt();
            }

            final Boolean attempt() {
                // With checkEmptyOnly set and an empty value, only the setting's presence is
                // checked, and nothing is written.
                return applyWithErrorHandling(checkEmptyOnly && setting.getValue().isEmpty() ? SecureSettings.hasSetting(getService(), setting) : SecureSettings.writeSetting(getService(), setting));
            }
        }
        ApplyAttempt applyAttempt = new ApplyAttempt();
        Boolean success = applyAttempt.attempt();
        // The root retry happens only once and only when the first try failed; the setting is left
        // in root mode afterwards.
        if (!success && tryRoot) {
            Boolean canRoot = StartupInit.rootObservable(getService(), false).blockingGet();
            if (canRoot) {
                setting.setEnabled(true);
                success = applyAttempt.attempt();
            }
        }
        // -5 on success, -3 on failure
        return success ? -5 : -3;
    }

    public Result applyAll(SettingValue[] settings, boolean tryRoot) {
        class ApplyEach extends Lambda implements Function1 {
            ApplyEach() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                return applyItem((SettingValue) o);
            }

            final int applyItem(SettingValue it) {
                return applySetting(it, tryRoot, false);
            }
        }
        // Stops at the first setting that fails and returns its error; settings before it stay
        // applied. An empty array counts as success.
        for (SettingValue setting : settings) {
            Result result = applyValue(setting, (Function1<SettingValue, Integer>) new ApplyEach());
            if (!result.isSuccess()) return result;
        }

        return new SuccessResult();
    }

    protected <T> Result applyValue(T value, Function1<? super T, Integer> block) {
        // A null value gives "No value to set" and the block never runs.
        if (value != null) {
            final Integer apply = block.invoke(value);
            // Comparing the boxed Integer with the literal -5 unboxes it, so the comparison is by
            // value.
            if (apply != -5) return new MessageError("Error with setting");
            return new SuccessResult();
        }
        return new MessageError("No value to set");
    }

    public Result setInteger(Integer integer) {
        class ApplyInteger extends Lambda implements Function1 {
            ApplyInteger() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                return applyInt(((Number) o).intValue());
            }

            final int applyInt(int it) {
                return setIntValue(it, true);
            }
        }
        return applyValue(integer, (Function1<Integer, Integer>) new ApplyInteger());

    }

    public Result setString(String s) {
        class ApplyString extends Lambda implements Function1 {
            ApplyString() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                return applyText((String) o);
            }

            final int applyText(String it) {
                return setSystemSetting(it, true, false);
            }
        }
        return applyValue(s, (Function1<String, Integer>) new ApplyString());

    }

    public Result toggleInteger(Integer integer) {
        class ToggleInteger extends Lambda implements Function1 {
            ToggleInteger() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                return toggleInt(((Number) o).intValue());
            }

            final int toggleInt(int it) {
                return toggleSetting(it, true);
            }
        }
        return applyValue(integer, (Function1<Integer, Integer>) new ToggleInteger());

    }

    public int setIntValue(int value, boolean tryRoot) {
        return setSystemSetting(String.valueOf(value), tryRoot, false);
    }

    /**
     * Value 2 means toggle; every other value is written as given.
     */
    public int toggleSetting(int value, boolean tryRoot) {
        switch (value) {
            case 2:
                // The current value is read with an empty input string; for example a stored "1"
                // becomes 0 and "0" becomes 1.
                final String stringValue = SecureSettings.readSetting(getService(), actionBaseCustomSetting.getSecureSetting(getService(), "")).blockingGet();
                Integer intValue = StringsKt.toIntOrNull(stringValue);
                if (intValue != null) return setIntValue(1 - intValue.intValue(), tryRoot);
                else return setIntValue(1, tryRoot);
            default:
                return setIntValue(value, tryRoot);
        }
    }
}
