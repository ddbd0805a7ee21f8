/*
 * Adds custom editing to the settings screen of the get-current-location action. For the speed and
 * altitude arguments it walks the user through two blocking dialogs, first a comparison operator
 * and then a number, and stores them together as one string argument. Nothing is saved if either
 * step returns no value or the number does not parse. Opening the configuration also checks for
 * Google Play services. The enable-location argument stays hidden, and a permission grant dialog
 * is shown in its place, until the write-secure-settings permissions are granted.
 */
package com.fenvolia.taskerm.action.location;

import android.app.Activity;
import android.content.Context;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.dialog.DialogBuilders;
import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.dialog.DialogItem;
import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.dialog.ItemListDialog;
import com.fenvolia.taskerm.dialog.TypedMessage;
import com.fenvolia.taskerm.helper.ArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.location.ComparisonOperator;
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.PermissionRequester;
import com.fenvolia.taskerm.util.TaskerExtensions;

import java.util.List;

import kotlin.Unit;
import kotlin.text.StringsKt;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.R;

public final class GetCurrentLocationEdit extends ActionEditBase<GetCurrentLocationInput> {
    public GetCurrentLocationEdit(ActionEdit actionEdit, ActionBase<GetCurrentLocationInput, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }

    @Override
    public boolean containsActionId(int actionId) {
        // Claims arguments 3, 4 and 5, though subscribeAction below reacts only to 3 and 4.
        return TaskerExtensions.containsAny(Integer.valueOf(actionId), 3, 4, 5);
    }

    @Override
    public void subscribeAction(IndexedHasArgs<Action> indexedHasArgs, ArgsEditHelper<?, ?, ?, ?, ?> helperActivityActionEdit, GetCurrentLocationInput input) {
        final int index = indexedHasArgs.getIndex();
        if (TaskerExtensions.containsAny(Integer.valueOf(index), 3, 4)) {
            // Ask for a comparison operator, then for a number, and store both as the argument's value
            RxUtils.runAndSubscribe(() -> {
                List list = kotlin.collections.ArraysKt.toList(ComparisonOperator.values());
                // Index 3 is labelled as speed and 4 as altitude, matching the argument order set
                // up by GetCurrentLocationAction2.
                String valueName = TaskerExtensions.getString(index == 3 ? R.string.pl_speed_meters_second : R.string.location_altitude, (Context) getActionEdit(), new Object[0]);
                // Offers every ComparisonOperator value, each shown by its string resource.
                // blockingGet waits for the choice, and a null value ends the flow without
                // changes.
                ComparisonOperator operator = (ComparisonOperator) ((TypedMessage) DialogBuilders.showSingleChoiceDialog(new ItemListDialog((Activity) getActionEdit(), TaskerExtensions.getString(R.string.value_needs_to_be, (Context) getActionEdit(), new Object[]{valueName}), list, false, it -> new DialogItem(TaskerExtensions.getString(((ComparisonOperator) it).getResId(), (Context) getActionEdit(), new Object[0]), null, false, 6, null), null, null, null, null, null, null, null, null, null, null, 32736, null)).blockingGet()).getValue();
                if (operator != null) {
                    String message = TaskerExtensions.getString(R.string.value_needs_to_be_comparison, (Context) getActionEdit(), new Object[]{valueName, TaskerExtensions.getString(operator.getResId(), (Context) getActionEdit(), new Object[0])});
                    // A null text stops here as well, leaving the stored argument untouched.
                    String value = ((DialogMessage) DialogFactory.showOkCancelDialog((Activity) getActionEdit(), message, (String) null, -1, true).blockingGet()).getText();
                    if (value != null) {
                        // Text that is not a number, such as "fast", is dropped silently.
                        Double number = StringsKt.toDoubleOrNull(value);
                        if (number != null) {
                            double doubleValue = number;
                            // The parsed double is appended after the operator's symbol, so typing
                            // 5 stores the symbol followed by "5.0".
                            setStringArg(index, operator.getSymbol() + doubleValue);
                        }
                    }
                }
                return Unit.INSTANCE;
            });
        }
    }

    @Override
    public void onConfigure(Action configurable) {
        super.onConfigure(configurable);
        ContextUtils.checkGooglePlayServices((Activity) getActionEdit());
    }

    @Override
    public boolean shouldShowArg(int argId, boolean shouldLookOriginal) {
        if (argId != 6) {
            return true;
        }
        if (PermissionRequester.forWriteSecureSettingsPermissions((Context) getActionEdit()).isAllGranted()) {
            return true;
        }
        // Each check of argument 6 without the permission shows the grant dialog again and hides
        // the argument for now.
        subscribe(DialogFactory.showPermissionGrantDialog((Activity) getActionEdit()), null);
        return false;
    }
}
