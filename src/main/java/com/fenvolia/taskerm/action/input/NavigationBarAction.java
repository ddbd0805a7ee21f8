/*
 * Writes a navigation bar layout setting. execute converts the configured bar value through
 * NavigationBarTasks, mapping strings to icons from the active TaskerDataStore. It then gives the
 * converted text to applyValue, whose writer sets the system setting, applies the bar order and
 * saves the config. Both helpers are Lazy values built from the ExecuteService on first use. On
 * Android 10 and later, execute returns an error message in place of applyValue's result.
 */
package com.fenvolia.taskerm.action.input;

import com.fenvolia.taskerm.util.SdkLevel;
import android.annotation.TargetApi;
import android.os.Bundle;

import com.fenvolia.taskerm.action.settings.SecureSettingsActionBase;
import com.fenvolia.taskerm.helper.settingactions.SettingWriteAction;
import com.fenvolia.taskerm.navigationbar.NavigationBarTasks;
import com.fenvolia.taskerm.util.AndroidVersions;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.TaskerExtensions;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.TaskerDataStore;

@TargetApi(28)
public final class NavigationBarAction extends SettingWriteAction<NavigationBarConfig> {
    /**
     * Kotlin property metadata for the two delegates; each getter reads its entry but does not use
     * it.
     */
    static final KProperty[] $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(NavigationBarAction.class), "navigationBarTasks", "getNavigationBarTasks()Lcom/fenvolia/taskerm/navigationbar/NavigationBarTasks;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(NavigationBarAction.class), "taskerData", "getTaskerData()Lnet/ixletro/android/taskerm/TaskerDataStore;"))};
    private final Lazy navigationBarTasks$delegate;
    private final Lazy taskerData$delegate;

    public NavigationBarAction(ExecuteService executeService, Action action, Bundle bundle, SecureSettingsActionBase<NavigationBarConfig> secureSettingsActionBase) {
        super(executeService, action, secureSettingsActionBase, bundle);
        // The default LazyKt.lazy mode is synchronized, so each helper is created at most once per
        // action instance, even across threads.
        this.navigationBarTasks$delegate = LazyKt.lazy((Function0) new NavigationBarTasksFactory(executeService));
        this.taskerData$delegate = LazyKt.lazy((Function0) new TaskerDataProvider(executeService));
    }

    private final NavigationBarTasks getNavigationBarTasks() {
        Lazy lazy = this.navigationBarTasks$delegate;
        KProperty property = $$delegatedProperties[0];
        return (NavigationBarTasks) lazy.getValue();
    }

    public final TaskerDataStore getTaskerData() {
        Lazy lazy = this.taskerData$delegate;
        KProperty property = $$delegatedProperties[1];
        return (TaskerDataStore) lazy.getValue();
    }

    @Override
    public Result execute(NavigationBarConfig navigationBarConfig) {
        // convertCommand is final so the writer lambda can pass the same converted text to
        // toggleBarOrder. The mapper sends each string through getIconForTask against the active
        // data.
        final String convertCommand = getNavigationBarTasks().convertCommand(navigationBarConfig.getNavigationBarValue(), (Function1<String, String>) it -> TaskerExtensions.getIconForTask(getTaskerData(), it));
        Result applyValue = applyValue(convertCommand, (Function1<String, Integer>) it -> {
            // Writes the converted setting, trying root; an empty value is only checked, not
            // written.
            int result = setSystemSetting(it, true, true);
            // a result of -3 is passed on without applying the bar order or remembering the input
            if (result == -3) {
                return -3;
            }
            // The bar order is applied and the input stored only after a write that did not return -3.
            NavigationBarHelperKt.toggleBarOrder(getService(), convertCommand);
            NavigationBarHelperKt.saveNavigationBar(getService(), navigationBarConfig);
            return result;
        });
        // applyValue has already run by this point on every Android version; the SDK check only
        // chooses which Result is returned.
        return !SdkLevel.isBelowAndroid10() ? (Result) Results.errorMessage("Unfortunately Android 10+ doesn't support this feature anymore on stock Android. Please understand that there's nothing Tasker can do about it. Please let the developer know if it still works for your device!") : applyValue;
    }
}
