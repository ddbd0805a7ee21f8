/*
 * Defines the notification channel info action from a fixed FlaggedMessage. It connects that
 * action to a NotificationChannelAction editor helper and a NotificationChannelAction2 runner
 * through typed factory methods, which the ActionBase overrides delegate to and cast. The default
 * input is a ChannelConfig with both arguments left at their defaults.
 */
package com.fenvolia.taskerm.action.audio;

import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class NotificationChannelInfoAction extends ActionBase {

    /**
     * Set to 5175 in the constructor and returned unchanged by getVersionCode.
     */
    private final int actionCode;

    public NotificationChannelInfoAction() {
        super(
                new FlaggedMessage(
                        338,
                        R.string.an_notification_channel_info,
                        30,
                        4,
                        "notification_channel_info",
                        5,
                        R.string.pl_output_variables,
                        "",
                        1,
                        0,
                        1,
                        R.string.pl_category,
                        "t:1:?",
                        0,
                        1
                )
        );
        this.actionCode = 5175;
    }

    @Override
    public ActionRunner createHelper(ExecuteService service, Action action, Bundle taskVars) {
        // Returns the runner from createRunner as an ActionRunner. A null service, action or
        // taskVars throws there before construction.
        return (ActionRunner) createRunner(service, action, taskVars);
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit edit) {
        // edit must be an ActionEdit, otherwise the cast throws ClassCastException.
        return (ActionArgsHelper) createEditHelper((ActionEdit) edit);
    }

    @Override
    public Object createInput() {
        return createDefaultInput();
    }

    /**
     * Passes two null slots, then the mask 3, which is binary 11 with one bit per slot, then a
     * trailing null.
     */
    public ChannelConfig createDefaultInput() {
        // 3 is the mask that leaves both arguments at their defaults
        return new ChannelConfig(null, null, 3, null);
    }

    public NotificationChannelAction createEditHelper(ActionEdit actionEdit) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(actionEdit, "actionEdit");
        return new NotificationChannelAction(actionEdit, this);
    }

    public NotificationChannelAction2 createRunner(ExecuteService service, Action action, Bundle taskVars) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(service, "service");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "action");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(taskVars, "taskVars");
        return new NotificationChannelAction2(service, action, taskVars, this);
    }

    @Override
    public Integer getVersionCode() {
        return this.actionCode;
    }

}
