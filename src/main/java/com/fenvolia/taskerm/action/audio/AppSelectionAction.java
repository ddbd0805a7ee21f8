/*
 * Lets the user fill the app selection argument (index 1) through a chain of blocking dialogs, and
 * declares the outputs this action yields. subscribeAction hands SelectionAction to a background
 * runner; it asks for a selection mode, then for that mode's details, and writes the app picker
 * result, a "last(...)" string or a "most(...)" string into argument 1 with setStringArg.
 * HandlerAction refreshes argument 0 whenever the text of argument 1 changes. addOutputs picks the
 * output data class from the AppFilter input: one app or an array, and basic or full info.
 */
package com.fenvolia.taskerm.action.audio;

import android.content.Context;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.dialog.DialogBuilders;
import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.dialog.ItemListDialog;
import com.fenvolia.taskerm.dialog.MessageDialog;
import com.fenvolia.taskerm.helper.ArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.inputoutput.InputOutputBuilder;
import com.fenvolia.taskerm.inputoutput.InputOutputSink;
import com.fenvolia.taskerm.inputoutput.OutputValue;
import com.fenvolia.taskerm.rx.RxHelpers;
import com.fenvolia.taskerm.util.App;
import com.fenvolia.taskerm.util.AppBasic;
import com.fenvolia.taskerm.util.TaskerExtensions;
import com.fenvolia.taskerm.util.GenericResult;

import java.util.List;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.R;

public final class AppSelectionAction extends ActionEditBase<AppFilter> {
    /**
     * Index of the argument holding the app selection string. It is the only index passed to
     * containsAny and the only key in the text listener map.
     */
    private static final int MODE_PACKAGE = 1;

    public AppSelectionAction(ActionEdit actionEdit, ActionBase<AppFilter, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }

    @Override
    public boolean containsActionId(int argIndex) {
        return TaskerExtensions.containsAny(argIndex, MODE_PACKAGE);
    }

    @Override
    public void subscribeAction(IndexedHasArgs<Action> args, ArgsEditHelper<?, ?, ?, ?, ?> helperActivityActionEdit, AppFilter input) {
        // Every dialog below waits with blockingGet, so the whole selection runs through
        // RxHelpers.runInBackground instead of blocking the caller.
        RxHelpers.runInBackground(new SelectionAction());
    }

    @Override
    public Map<Integer, Function1<String, Unit>> getArgTextChangedListeners() {
        // A single-entry map, so only edits to argument 1 trigger HandlerAction.
        return MapsKt.mapOf(new Pair<Integer, Function1<String, Unit>>(MODE_PACKAGE, new HandlerAction()));
    }

    @Override
    public boolean shouldShowArg(int special, boolean negative) {
        // Only special value 4 refreshes argument 0. The method returns true for every input.
        switch (special) {
            case 4:
                getActionEdit().refreshArgs(new int[]{0});
                break;
        }
        return true;
    }

    @Override
    public void addOutputs(Context context, AppFilter input, InputOutputSink outputs) {
        super.addOutputs(context, input, outputs);
        // The flag is inverted: it is true when the input does not ask for full info, and then the
        // AppBasic types are chosen. For example, full info with one app gives App.class, and no
        // full info with several apps gives AppBasic[].class.
        boolean shouldGetFullInfo = !input.getShouldGetFullInfo();
        Class dataClass;
        if (input.getHasJustOneApp()) {
            dataClass = shouldGetFullInfo ? AppBasic.class : App.class;
        } else {
            dataClass = shouldGetFullInfo ? AppBasic[].class : App[].class;
        }
        // The extra "used" output is added only when the filter has a "most" selection, before the
        // outputs built from dataClass.
        if (input.getHasMost())
            outputs.add(new OutputValue("app", "used", TaskerExtensions.getFormattedString(R.string.app_class_used, context, new Object[0]), TaskerExtensions.getFormattedString(R.string.app_class_used_description, context, new Object[0]), true, 0, 0, 96, null));
        InputOutputBuilder.addOutputs(outputs, context, dataClass, null, null, false, null, 60, null);
    }

    private class HandlerAction extends Lambda<Unit> implements Function1<String, Unit> {
        HandlerAction() {
            super(1);
        }

        @Override
        public Unit invoke(String packageName) {
            // Any text change refreshes argument 0. The new text itself is not read.
            getActionEdit().refreshArgs(new int[]{0});
            return Unit.INSTANCE;
        }
    }

    private class SelectionAction extends Lambda<Unit> implements Function0<Unit> {
        SelectionAction() {
            super(0);
        }

        @Override
        public Unit invoke() {
            selectPackage();
            return Unit.INSTANCE;
        }

        private void selectPackage() {
            // These three options are shown in this order. The instanceof chain below needs a
            // branch for each type in this list.
            List<LabeledOption> list = CollectionsKt.arrayListOf(new LabeledOption[]{new PackageDirectOption(getActionEdit()), new PreviousAppsFinder(getActionEdit()), new UsedAppsOption(getActionEdit())});

            // Blocks until the single-choice dialog closes. A null value ends the selection and
            // leaves argument 1 unchanged.
            LabeledOption appSelectionOption = DialogBuilders.showSingleChoiceDialog(new ItemListDialog<LabeledOption>(getActionEdit(), R.string.dt_package_selection_mode, list, false, null, null, null, null, null, null, null, null, null, null, null, 32760, null)).blockingGet().getValue();
            if (appSelectionOption != null) {
                String str;
                if (appSelectionOption instanceof PackageDirectOption) {
                    // A null result leaves str null, so nothing is written.
                    GenericResult result = DialogFactory.showAppPicker(getActionEdit()).blockingGet();
                    str = result != null ? (String) result.getPayload() : null;
                } else if (appSelectionOption instanceof PreviousAppsFinder) {
                    DialogMessage prevResult = DialogFactory.showArgsDialog(new MessageDialog(getActionEdit(), R.string.pl_package, R.string.dc_previous_order_or_time, R.string.button_label_order, R.string.button_label_time, R.string.button_label_cancel, false, 0, null, 0, null, 1984, null)).blockingGet();
                    // Builds "last(N)" for an order or "last(Ns)" for a time. Entering 3 after
                    // choosing order gives "last(3)", and entering 30 after choosing time gives
                    // "last(30s)".
                    StringBuilder builder = new StringBuilder().append("last(");
                    String lastValue = null;
                    // A cancel on the order/time dialog leaves lastValue null, and then nothing
                    // is written.
                    if (prevResult.isPositive()) {
                        // The order label is the first button label passed to the dialog above,
                        // and it is matched here with isPositive.
                        lastValue = DialogFactory.showArgsDialog(new MessageDialog(getActionEdit(), R.string.pl_package, TaskerExtensions.getFormattedString(R.string.dc_app_order, getActionEdit(), new Object[0]), R.string.button_label_ok, -1, -1, true, 1, null, 0, null)).blockingGet().getText();
                    } else if (prevResult.isNegative()) {
                        String time = DialogFactory.showArgsDialog(new MessageDialog(getActionEdit(), R.string.pl_package, TaskerExtensions.getFormattedString(R.string.dc_app_time, getActionEdit(), new Object[0]), R.string.button_label_ok, -1, -1, true, 1, null, 0, null)).blockingGet().getText();
                        if (time != null) {
                            // If the time entry returns null, lastValue stays null and argument 1
                            // is left as it was.
                            lastValue = time + "s";
                        }
                    }
                    str = lastValue != null ? builder.append(lastValue).append(')').toString() : null;
                } else if (appSelectionOption instanceof UsedAppsOption) {
                    // Here the time label is passed first, so isPositive later selects
                    // MostMode.time and the other button selects MostMode.opened.
                    DialogMessage result3 = DialogFactory.showArgsDialog(new MessageDialog(getActionEdit(), R.string.pl_package, R.string.dc_app_usage_time_or_opened, R.string.button_label_time, R.string.button_label_opened, R.string.button_label_cancel, false, 0, null, 0, null, 1984, null)).blockingGet();
                    // A cancel here stops the selection, as a cancelled order/time dialog does
                    // in the previous-apps branch.
                    if (result3.isCancel()) {
                        return;
                    }
                    // The start value is prefilled with "1440". A null or empty entry abandons the
                    // selection without writing anything.
                    String obj = DialogFactory.showArgsDialog(new MessageDialog(getActionEdit(), R.string.pl_package, TaskerExtensions.getFormattedString(R.string.dc_time_to_check, getActionEdit(), new Object[0]), R.string.button_label_ok, -1, -1, true, 1, "1440", 0, null)).blockingGet().getText();
                    if (obj == null || obj.length() == 0) {
                        return;
                    }
                    // The end value is prefilled with "0" and is checked the same way as the start
                    // value.
                    String obj2 = DialogFactory.showArgsDialog(new MessageDialog(getActionEdit(), R.string.pl_package, TaskerExtensions.getFormattedString(R.string.dc_time_to_check_end, getActionEdit(), new Object[0]), R.string.button_label_ok, -1, -1, true, 1, "0", 0, null)).blockingGet().getText();
                    if (obj2 == null || obj2.length() == 0) {
                        return;
                    }
                    // Unlike the two time entries, a null count becomes "0" and an empty count is
                    // kept. An empty count gives a string that ends in ",)", such as
                    // "most(M,1440:0,)".
                    String numberOfApps = DialogFactory.showArgsDialog(new MessageDialog(getActionEdit(), R.string.pl_package, TaskerExtensions.getFormattedString(R.string.dc_apps_to_get, getActionEdit(), new Object[0]), R.string.button_label_ok, -1, -1, true, 1, "0", 0, null)).blockingGet().getText();
                    if (numberOfApps == null) {
                        numberOfApps = "0";
                    }
                    // With every prefilled value accepted, the result is "most(M,1440:0,0)", where
                    // M is the string form of the chosen MostMode constant.
                    str = new StringBuilder()
                            .append("most(")
                            .append(result3.isPositive() ? MostMode.time : MostMode.opened)
                            .append(',')
                            .append(obj)
                            .append(':')
                            .append(obj2)
                            .append(',')
                            .append(numberOfApps)
                            .append(')').toString();
                } else {
                    // Reached only if a new LabeledOption type is added to the list without a
                    // branch here.
                    throw new NoWhenBranchMatchedException();
                }
                // Only a non-null string overwrites argument 1. The "most" branch either returns
                // early or produces a non-null string.
                if (str != null) {
                    setStringArg(MODE_PACKAGE, str);
                }
            }
        }
    }
}
