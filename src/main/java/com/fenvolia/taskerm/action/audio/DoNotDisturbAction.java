/*
 * Edits a Do Not Disturb action: it hides arguments according to the chosen mode, re-checks
 * visibility when argument 0 or 1 changes, and fills arguments 4 and 5 from multi-choice dialogs.
 * subscribeAction does nothing before Android 6.0. On newer versions it runs SelectionAction in
 * the background, which lists the enum values the running SDK supports and joins the chosen
 * descriptions with commas into the argument that started it. CategoryNameMapper and
 * CategoryDescriber both format an enum's description resource, one as a dialog row and one as
 * plain text.
 */
package com.fenvolia.taskerm.action.audio;

import com.fenvolia.taskerm.util.SdkLevel;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.dialog.DialogItem;
import com.fenvolia.taskerm.dialog.DialogBuilders;
import com.fenvolia.taskerm.dialog.ListPickerDialog;
import com.fenvolia.taskerm.function.DoNotDisturbCategory;
import com.fenvolia.taskerm.function.DoNotDisturbEnum;
import com.fenvolia.taskerm.function.DoNotDisturbSenders;
import com.fenvolia.taskerm.function.DoNotDisturbSuppressedEffect;
import com.fenvolia.taskerm.helper.ArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.rx.RxHelpers;
import com.fenvolia.taskerm.util.AndroidVersions;
import com.fenvolia.taskerm.util.TaskerExtensions;
import com.fenvolia.taskerm.util.TextUtils2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.R;
import net.ixletro.android.taskerm.Util;

public final class DoNotDisturbAction extends ActionEditBase<DoNotDisturbConfig> {

    public DoNotDisturbAction(ActionEdit actionEdit, ActionBase<DoNotDisturbConfig, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }

    @Override
    @TargetApi(23)
    public boolean isArgHidden(int value) {
        // Argument 0, the mode, is never hidden.
        if (value == 0) {
            return false;
        }
        DoNotDisturbConfig doNotDisturbConfig = getInput();
        DoNotDisturbMode mode = doNotDisturbConfig.getMode();
        // In Query mode, every argument except 6 is hidden.
        if (mode == DoNotDisturbMode.Query) {
            return value != 6;
        }
        // Modes other than Query and Custom hide everything.
        if (mode != DoNotDisturbMode.Custom) {
            return true;
        }
        // In Custom mode, argument 2 is hidden when callers is Any; argument 6 is hidden; the
        // rest show.
        if (value == 2) {
            return doNotDisturbConfig.getCallersNotNull() == DoNotDisturbSenders.Any;
        }
        return value == 6;
    }

    @Override
    public void onArgChanged(int value, int currentValue) {
        super.onArgChanged(value, currentValue);
        switch (value) {
            case 1: {
                // Only argument 2 depends on the callers value, so a change to argument 1
                // re-checks just that argument.
                setVisibleArgs(2);
                break;
            }
            case 0: {
                // A mode change can flip the visibility of every other argument, so arguments 1
                // through 6 are all re-checked.
                setVisibleArgs(1, 2, 3, 4, 5, 6);
                break;
            }
        }
    }

    @Override
    public boolean containsActionId(int argIndex) {
        // Only arguments 4 and 5 get a selection action, and selectValues handles just these two
        // indexes.
        return TaskerExtensions.containsAny(argIndex, 4, 5);
    }

    @Override
    @TargetApi(23)
    public void subscribeAction(IndexedHasArgs<Action> args, ArgsEditHelper<?, ?, ?, ?, ?> helperActivityActionEdit, DoNotDisturbConfig input) {
        // Before Marshmallow the call returns without showing a dialog, which matches the API 23
        // annotation.
        if (SdkLevel.isPreMarshmallow()) {
            return;
        }
        RxHelpers.runInBackground(new SelectionAction(args));
    }

    private class CategoryNameMapper extends Lambda<DialogItem> implements Function1<DoNotDisturbEnum, DialogItem> {
        CategoryNameMapper() {
            super(1);
        }

        @Override
        public DialogItem invoke(DoNotDisturbEnum category) {
            // Each dialog row shows the enum's description resource, formatted with no format
            // arguments.
            return new DialogItem(TaskerExtensions.getFormattedString(category.getDescription(), (Context) getActionEdit(), new Object[0]), null, false, 6, null);
        }
    }

    private class CategoryDescriber extends Lambda<String> implements Function1<DoNotDisturbEnum, String> {
        CategoryDescriber() {
            super(1);
        }

        @Override
        public String invoke(DoNotDisturbEnum doNotDisturbEnum) {
            // Produces the same text as the dialog row, so the stored argument lists the words the
            // user saw.
            return TaskerExtensions.getFormattedString(doNotDisturbEnum.getDescription(), (Context) getActionEdit(), new Object[0]);
        }
    }

    private class SelectionAction extends Lambda<Unit> implements Function0<Unit> {
        private final IndexedHasArgs<Action> args;

        SelectionAction(IndexedHasArgs<Action> args) {
            super(0);
            this.args = args;
        }

        @Override
        public Unit invoke() {
            selectValues();
            return Unit.INSTANCE;
        }

        private void selectValues() {
            final Function1<DoNotDisturbEnum, DialogItem> itemMapper = new CategoryNameMapper();
            final Function1<DoNotDisturbEnum, Boolean> minApiFilter = MinApiFilter.INSTANCE;
            // The index of the argument that started the action picks the list. Any index other
            // than 4 or 5 does nothing.
            int argIndex = args.getIndex();
            switch (argIndex) {
                case 4: {
                    DoNotDisturbCategory[] allowCategories = DoNotDisturbCategory.values();
                    Collection supportedCategories = new ArrayList();
                    for (DoNotDisturbCategory category : allowCategories) {
                        if (minApiFilter.invoke(category))
                            supportedCategories.add(category);
                    }
                    // Calls, messages and repeat callers are set through their own arguments
                    Collection selectableCategories = new ArrayList();
                    for (Object element : supportedCategories) {
                        DoNotDisturbCategory it = (DoNotDisturbCategory) element;
                        // XOR with true negates the test, so every supported category except these
                        // three stays selectable.
                        boolean isSelectable = (it == DoNotDisturbCategory.Calls || it == DoNotDisturbCategory.Messages || it == DoNotDisturbCategory.RepeatCallers) ^ true;
                        if (isSelectable)
                            selectableCategories.add(element);
                    }
                    // Blocks until the dialog closes, then writes whatever selection it returns
                    // with no null check. With a limit of -1, joinToString never truncates, so
                    // choosing two categories gives "DescA,DescB" and the "..." marker is never
                    // used.
                    List list2 = ((com.fenvolia.taskerm.dialog.ItemSelectionMessage) DialogBuilders.showMultipleChoiceDialog(new ListPickerDialog((Activity) getActionEdit(), TextUtils2.toText(Util.getText((Context) getActionEdit(), R.string.allow_categories)), (List) selectableCategories, true, itemMapper, null, null, null, null, null, null, 2016, null)).blockingGet()).getSelectedItems();
                    setStringArg(argIndex, CollectionsKt.joinToString(list2, ",", "", "", -1, "...", new CategoryDescriber()));
                    break;
                }
                case 5: {
                    DoNotDisturbSuppressedEffect[] suppressedEffects = DoNotDisturbSuppressedEffect.values();
                    Collection supportedEffects = new ArrayList();
                    for (DoNotDisturbSuppressedEffect effect : suppressedEffects) {
                        if (minApiFilter.invoke(effect))
                            supportedEffects.add(effect);
                    }
                    // Unlike argument 4, no entries are excluded here: every effect that passes
                    // the API filter is offered.
                    List list2 = ((com.fenvolia.taskerm.dialog.ItemSelectionMessage) DialogBuilders.showMultipleChoiceDialog(new ListPickerDialog((Activity) getActionEdit(), TextUtils2.toText(Util.getText((Context) getActionEdit(), R.string.suppressed_effects)), (List) supportedEffects, true, itemMapper, null, null, null, null, null, null, 2016, null)).blockingGet()).getSelectedItems();
                    setStringArg(argIndex, CollectionsKt.joinToString(list2, ",", "", "", -1, "...", new CategoryDescriber()));
                    break;
                }
            }
        }
    }
}
