package com.fenvolia.taskerm.action.settings;

import com.fenvolia.taskerm.util.SdkLevel;
import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.content.Context;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.dialog.TypedMessage;
import com.fenvolia.taskerm.helper.ArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.AndroidVersions;
import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.StringErrorInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.R;

/**
 * Edit helper for NotificationSettingsAction; its argument indices follow the FlaggedMessage spec.
 */
public final class NotificationChannelEdit extends ActionEditBase<NotificationSettingsInput> {
    @Override // com.fenvolia.taskerm.helper.edit.ActionEditBase
    public boolean isArgEnabled(int argIndex) {
        // Argument 0 (package) is always editable. Argument 1 (category) is editable only on Oreo
        // and newer, where channels exist. Any other index is disabled.
        if (argIndex == 0) {
            return true;
        }
        if (argIndex != 1) {
            return false;
        }
        return SdkLevel.isOreoOrNewer();
    }

    @Override // com.fenvolia.taskerm.helper.edit.ActionEditBase
    @TargetApi(26)
    public void configureChannel(IndexedHasArgs<Action> args, ArgsEditHelper<?, ?, ?, ?, ?> helperActivityActionEdit, final NotificationSettingsInput input) {
        Intrinsics.checkParameterIsNotNull(args, "args");
        Intrinsics.checkParameterIsNotNull(helperActivityActionEdit, "helperActivityActionEdit");
        Intrinsics.checkParameterIsNotNull(input, "input");
        class ChannelSetupTask extends Lambda implements Function0 {
            @Override // kotlin.jvm.functions.Function0
            public Object invoke() {
                ensureChannel();
                return Unit.INSTANCE;
            }

            public final void ensureChannel() {
                // Package picker. A null result or payload leaves argument 0 unchanged.
                if (args.getIndex() == 0) {
                    GenericResult<String, StringErrorInfo> appResult = (GenericResult) DialogFactory.showAppPicker((Context) NotificationChannelEdit.this.getActionEdit()).blockingGet();
                    if (appResult != null) {
                        String packageName = (String) appResult.getPayload();
                        if (packageName != null) {
                            NotificationChannelEdit.this.setStringArg(0, packageName);
                        }
                    }
                }
                // Channel picker. It is skipped below Oreo, which matches isArgEnabled.
                if (args.getIndex() == 1 && SdkLevel.isOreoOrNewer()) {
                    CharSequence appPackage = (CharSequence) input.getAppPackage();
                    boolean appPackageEmpty = true;
                    if (appPackage != null) {
                        if (appPackage.length() != 0) {
                            appPackageEmpty = false;
                        }
                    }
                    // Channels can only be listed for this app itself
                    if (appPackageEmpty || Intrinsics.areEqual((Object) input.getAppPackage(), (Object) NotificationChannelEdit.this.getActionEdit().getPackageName())) {
                        // If the picker is dismissed with no channel, argument 1 is left
                        // unchanged.
                        NotificationChannel it = (NotificationChannel) ((TypedMessage) DialogFactory.showNotificationChannelPicker(NotificationChannelEdit.this.getActionEdit(), (String) null).blockingGet()).getValue();
                        if (it != null) {
                            NotificationChannelEdit notificationChannelEdit = NotificationChannelEdit.this;
                            String id = it.getId();
                            Intrinsics.checkExpressionValueIsNotNull(id, "it.id");
                            notificationChannelEdit.setStringArg(1, id);
                            return;
                        }
                        return;
                    }
                    // Any other package gets an error dialog and no change.
                    DialogFactory.showOkDialog(NotificationChannelEdit.this.getActionEdit(), R.string.word_error, NotificationChannelEdit.this.getActionEdit().getString(R.string.dc_cant_find_categories_other_apps)).blockingGet();
                }
            }

            ChannelSetupTask() {
                super(0);
            }
        }
        RxUtils.runAsync(new ChannelSetupTask());
    }

    public NotificationChannelEdit(ActionEdit actionEdit, ActionBase<NotificationSettingsInput, ?, ?> actionBase) {
        super(actionEdit, actionBase);
        Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
        Intrinsics.checkParameterIsNotNull(actionBase, "actionBase");
    }
}
