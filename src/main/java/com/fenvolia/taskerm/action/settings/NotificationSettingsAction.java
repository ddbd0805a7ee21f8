/*
 * Defines the notification settings action. Its default input has both package and channel unset,
 * its edit helper is a NotificationChannelEdit, and it runs through the IntentActionRunner
 * inherited from NotificationActionBase. getHelper and createInput forward to typed factory
 * methods.
 */
package com.fenvolia.taskerm.action.settings;

import com.fenvolia.taskerm.helper.ActionArgsHelper;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class NotificationSettingsAction extends NotificationActionBase {
    private final int actionCode = 5178;

    @Override // com.fenvolia.taskerm.action.ActionBase
    public ActionArgsHelper getHelper(HasArgsEdit edit) {
        // The cast assumes the caller passes an ActionEdit; any other HasArgsEdit throws
        // ClassCastException.
        return (ActionArgsHelper) createEdit((ActionEdit) edit);
    }

    @Override // com.fenvolia.taskerm.action.ActionBase
    public Object createInput() {
        return createDefaultInput();
    }

    public NotificationSettingsInput createDefaultInput() {
        // Mask 3 sets bits 1 and 2, so both appPackage and channelId are replaced by null.
        return new NotificationSettingsInput(null, null, 3, null);
    }

    public NotificationChannelEdit createEdit(ActionEdit actionEdit) {
        Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
        return new NotificationChannelEdit(actionEdit, this);
    }

    @Override // com.fenvolia.taskerm.action.ActionBase
    public Integer getVersionCode() {
        // The int field is boxed to satisfy the Integer return type.
        return this.actionCode;
    }

    public NotificationSettingsAction() {
        super(new FlaggedMessage(337, R.string.an_notification_settings, 30, 0, "notification_settings", 1, R.string.pl_package, "t:1:?", 0, 1, 1, R.string.pl_category, "t:1:?", 0, 1));
    }
}
