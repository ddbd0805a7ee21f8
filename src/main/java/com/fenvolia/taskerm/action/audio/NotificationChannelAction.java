/*
 * Edits an action's notification channel argument (index 1) and declares the action's outputs. On
 * Android 8.0 and newer, argument 1 gets a selection action that runs a channel picker in the
 * background and stores the chosen channel's ID. Any text change in argument 1 refreshes argument
 * 0. addOutputs declares a single channel's fields when a channel ID is set and an array form
 * otherwise.
 */
package com.fenvolia.taskerm.action.audio;

import com.fenvolia.taskerm.util.SdkLevel;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.content.Context;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.helper.ArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.inputoutput.InputOutputBuilder;
import com.fenvolia.taskerm.inputoutput.InputOutputSink;
import com.fenvolia.taskerm.rx.RxHelpers;
import com.fenvolia.taskerm.util.AndroidVersions;

import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;

public final class NotificationChannelAction extends ActionEditBase<ChannelConfig> {
    public NotificationChannelAction(ActionEdit actionEdit, ActionBase<ChannelConfig, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }

    @Override
    public boolean containsActionId(int argIndex) {
        switch (argIndex) {
            case 1:
                // Notification channels exist only from API 26, so earlier versions report no
                // selection action for any argument.
                return SdkLevel.isOreoOrNewer();
            default:
                return false;
        }
    }

    @Override
    @TargetApi(26)
    public void subscribeAction(IndexedHasArgs<Action> args, ArgsEditHelper<?, ?, ?, ?, ?> helperActivityActionEdit, ChannelConfig input) {
        // No version check is made here. pickChannel checks both the index and the SDK level
        // before calling the API 26 picker.
        RxHelpers.runInBackground(new ChannelPickAction(args));
    }

    @Override
    public Map<Integer, Function1<String, Unit>> getArgTextChangedListeners() {
        return MapsKt.mapOf(new Pair<Integer, Function1<String, Unit>>(1, new ChannelHandler()));
    }


    private class ChannelHandler extends Lambda<Unit> implements Function1<String, Unit> {
        ChannelHandler() {
            super(1);
        }

        @Override
        public Unit invoke(String id) {
            // The channel text is ignored. Any change only refreshes argument 0.
            getActionEdit().refreshArgs(new int[]{0});
            return Unit.INSTANCE;
        }
    }

    private class ChannelPickAction extends Lambda<Unit> implements Function0<Unit> {
        private final IndexedHasArgs<Action> args;

        ChannelPickAction(IndexedHasArgs<Action> args) {
            super(0);
            this.args = args;
        }

        @Override
        public Unit invoke() {
            pickChannel();
            return Unit.INSTANCE;
        }

        private void pickChannel() {
            if (args.getIndex() == 1 && SdkLevel.isOreoOrNewer()) {
                // Blocks until the picker closes. A null channel leaves argument 1 unchanged.
                NotificationChannel value = DialogFactory.showNotificationChannelPicker((Activity) getActionEdit(), (String) null).blockingGet().getValue();
                if (value != null) {
                    setStringArg(1, value.getId());
                }
            }
        }
    }


    @Override
    public void addOutputs(Context context, ChannelConfig input, InputOutputSink outputs) {
        super.addOutputs(context, input, outputs);
        CharSequence charSequence = input.getChannelId();
        // Null and empty IDs both count as no channel. For example, "" selects
        // NotificationChannelInfoForAction[].class, while any non-empty ID selects the single
        // class.
        boolean shouldVariableBeClass = !(charSequence == null || charSequence.length() == 0);
        Class dataClass = shouldVariableBeClass ? NotificationChannelInfoForAction.class : NotificationChannelInfoForAction[].class;
        InputOutputBuilder.addOutputs(outputs, context, dataClass, null, null, false, null, 60, null);
    }
}
