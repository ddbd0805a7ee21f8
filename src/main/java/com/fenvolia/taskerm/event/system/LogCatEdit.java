/*
 * Drives the editing screen for the logcat event. It claims view ID 1 as its action; when that
 * action fires, it loads the captured log entries on a background thread and waits for the editor
 * to be in front. It then lets the user pick one entry and writes that entry's component and text
 * back into the event's arguments. Saving is refused when both component and filter are empty. On
 * configure, a yes/no dialog may offer to open an external help video.
 */
package com.fenvolia.taskerm.event.system;

import android.app.Activity;
import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import io.reactivex.functions.Consumer;

import com.fenvolia.taskerm.dialog.DialogBuilders;
import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.dialog.DialogItem;
import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.dialog.ItemListDialog;
import com.fenvolia.taskerm.dialog.TypedMessage;
import com.fenvolia.taskerm.event.EventEditor;
import com.fenvolia.taskerm.floatingview.LogcatHelper;
import com.fenvolia.taskerm.helper.ArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.logcatmonitor.LogcatMonitor.LogLine;
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.SystemUtilsKt;
import com.fenvolia.taskerm.util.TaskerExtensions;
import com.fenvolia.taskerm.util.TextUtils2;

import static com.fenvolia.taskerm.util.SdkLevel.isSupported;

import java.util.List;

import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.EventContext;
import net.ixletro.android.taskerm.EventEdit;
import net.ixletro.android.taskerm.R;

public final class LogCatEdit extends EventEditor<LogCatInput> {
    public LogCatEdit(EventEdit eventEdit, LogCatEvent event) {
        super(eventEdit, event);
    }

    @Override
    public boolean containsActionId(int viewId) {
        // Only view ID 1 is claimed as an action handled by this editor.
        switch (viewId) {
            case 1:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void subscribeAction(IndexedHasArgs<EventContext> args, ArgsEditHelper<?,?,?,?,?> helperActivityActionEdit, LogCatInput input) {
        Intrinsics.checkParameterIsNotNull(args, "args");
        Intrinsics.checkParameterIsNotNull(helperActivityActionEdit, "helperActivityActionEdit");
        Intrinsics.checkParameterIsNotNull(input, "input");
        // The base handling runs first. The picker work then goes to a background thread, because
        // both the log load and the dialog answer are awaited with blockingGet, which would
        // otherwise hold the UI thread.
        super.subscribeAction(args,helperActivityActionEdit, input);
        RxUtils.runOnBackground(new Function0() {
            public final void showLogPicker() {
                Context context = (Context) LogCatEdit.this.getActivity();
                // blockingGet holds this background thread until the captured entries are loaded,
                // and the resulting list may be empty.
                List logEntries = (List) new LogcatHelper(context, true).loadLogEntries().blockingGet();
                // If the editor has left the foreground, it is restarted so the picker has
                // somewhere to appear. This runs before the empty check, so the editor is brought
                // back even when no logs were captured.
                if (!LogCatEdit.this.getActivity().isActivityResumed()) {
                    ContextUtils.startActivity((Context) LogCatEdit.this.getActivity(), EventEdit.class);
                }
                if (logEntries.isEmpty()) {
                    TextUtils2.showToast(Integer.valueOf(R.string.no_logs_captured), (Context) LogCatEdit.this.getActivity());
                    return;
                }
                // wait until the editor is back in front before showing the picker
                while (!LogCatEdit.this.getActivity().isActivityResumed()) {
                    // Polls in 300 ms steps with no time limit, so this background task keeps
                    // sleeping for as long as the editor stays out of the resumed state.
                    SystemUtilsKt.sleep(300L);
                }
                Activity activity = (Activity) LogCatEdit.this.getActivity();
                // Shows a single-choice list of the entries and blocks until the user answers. The
                // TypedMessage value is read as the chosen LogLine and may be null.
                LogLine selectedLog = (LogLine) ((TypedMessage) DialogBuilders.showSingleChoiceDialog(new ItemListDialog(activity, R.string.en_logcat_entry, logEntries, false, new Function1() {
                    @Override
                    public Object invoke(Object obj) {
                        return toDialogItem((LogLine) obj);
                    }

                    public final DialogItem toDialogItem(LogLine logLine) {
                        Intrinsics.checkParameterIsNotNull(logLine, "log");
                        // Each row reads "component: log"; for example, component
                        // "ActivityManager" with log "Start proc" is shown as "ActivityManager:
                        // Start proc".
                        String text = logLine.getComponent() + ": " + logLine.getLog();
                        return new DialogItem(text, null, false, 6, null);
                    }
                }
              , null, null, Boolean.valueOf(true), null, null, null, null, null, null, null, 32608, null)).blockingGet()).getValue();
                // Arguments change only when an entry was chosen and it has a component. The
                // component goes to the argument at the action's own index, and the log text goes
                // to argument 2, which is the filter slot in LogCatInput.
                if (selectedLog != null) {
                    String componentString = selectedLog.getComponent();
                    if (componentString != null) {
                        LogCatEdit.this.setStringArg(args.getIndex(), componentString);
                        LogCatEdit.this.setStringArg(2, selectedLog.getLog());
                    }
                }
            }

            @Override
            public Object invoke() {
                showLogPicker();
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    protected Result createEmptyResult(LogCatInput inputFromActivity) {
        Intrinsics.checkParameterIsNotNull(inputFromActivity, "inputFromActivity");
        // A configuration with neither component nor filter text is rejected with a message, and a
        // grep flag alone does not count as input. Any other input falls through to the base
        // result.
        if (inputFromActivity.getAreAllFiltersNull()) {
            return Results.errorMessage(TaskerExtensions.getFormattedString(R.string.at_least_one_input_not_empty_logcat_entry, (Context) getActivity(), new Object[0]));
        }
        return super.createEmptyResult(inputFromActivity);
    }

    @Override
    public void applyConfigurable(EventContext configurable) {
        Intrinsics.checkParameterIsNotNull(configurable, "configurable");
        super.applyConfigurable(configurable);
        // The dialog is offered only when isSupported() passes, and it carries a stop-reminding
        // choice alongside yes and no.
        if (isSupported()) {
            subscribeOn(DialogFactory.showYesNoDialogWithStopReminding((Activity) getActivity(), R.string.en_logcat_entry, R.string.dc_logcat_entry_use_helper), new Consumer() {
                public final void onDialogResult(DialogMessage dialogMessage) {
                    Intrinsics.checkParameterIsNotNull(dialogMessage, "it");
                    // Only an OK answer opens the external help video; any other answer does
                    // nothing.
                    if (dialogMessage.isOk()) {
                        ContextUtils.openUrl((Context) LogCatEdit.this.getActivity(), "https://www.youtube.com/watch?v=2YH0JBSdpNE");
                    }
                }

                @Override
                public void accept(Object obj) {
                    onDialogResult((DialogMessage) obj);
                }
            });
        }
    }
}
