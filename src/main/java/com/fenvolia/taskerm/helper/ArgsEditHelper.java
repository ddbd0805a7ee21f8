/*
 * Backs an argument-editing activity by keeping one per-item helper, chosen by code from a map of
 * configurables, and forwarding most questions and events to it. selectItem must run before the
 * forwarding methods do anything useful: until it finds a configurable the delegate is null, and
 * each forwarder returns a fixed fallback (false, true, null or an empty list). Methods returning
 * Unit give Unit.INSTANCE when the call reached the delegate and null when there was none.
 * Alongside the forwarding, the class turns permission failures into toasts, holds or releases a
 * dim wake lock for scanning, fills a SIM card name into an edit field and picks the event type
 * for file monitoring.
 */
package com.fenvolia.taskerm.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fenvolia.taskerm.dialog.DialogBuilders;
import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.inputoutput.OutputItem;
import com.fenvolia.taskerm.inputoutput.InputOutputSink;
import com.fenvolia.taskerm.monitor.Configurable;
import com.fenvolia.taskerm.monitor.ConfigurableMap;
import com.fenvolia.taskerm.util.ErrorInfo;
import com.fenvolia.taskerm.util.FileEventType;
import com.fenvolia.taskerm.util.FileUtils;
import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.PermissionRequester;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;
import com.fenvolia.taskerm.util.TaskerExtensions;
import com.fenvolia.taskerm.util.TextUtils2;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.ixletro.android.taskerm.ActionLimits;
import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.FlagParam;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.HelpArgTable;
import net.ixletro.android.taskerm.R;
import net.ixletro.android.taskerm.TaskerVariables;
import net.ixletro.android.taskerm.WakeLocks;

/**
 * THasArgsEdit is bound to both HasArgsEdit and ResultCallback, and the same activity object is
 * passed to the PermissionActivityHelper base.
 */
public abstract class ArgsEditHelper<TConfigurable extends Configurable<?, ?, ?, THasArguments, TSpec>, THasArguments extends ElementHost, TSpec extends HelpArgTable, TAllConfigurables extends ConfigurableMap<TConfigurable, ?, ?>, THasArgsEdit extends HasArgsEdit & ResultCallback> extends PermissionActivityHelper<THasArgsEdit> {

    /**
     * Current per-item helper that nearly every method forwards to; it is replaced only in
     * selectItem, which sets it to null when the code has no configurable in the map.
     */
    private ActionArgsHelper<THasArguments, ?, THasArgsEdit> delegate;
    /**
     * Last code passed to selectItem, recorded even when the existing delegate is kept.
     */
    private Integer currentIndex;

    protected final ActionArgsHelper<THasArguments, ?, THasArgsEdit> getDelegate() {
        return delegate;
    }

    public ArgsEditHelper(THasArgsEdit activity) {
        super(activity);
    }

    /**
     * Lookup table that selectItem queries by item code; a code missing from it leaves this helper
     * with no delegate.
     */
    public abstract TAllConfigurables getAllConfigurables();

    /**
     * Builds the helper for one configurable; selectItem calls it each time the chosen code is not
     * already matched by the current delegate, so it may run many times over the life of this
     * object.
     */
    public abstract ActionArgsHelper<THasArguments, ?, THasArgsEdit> createDelegate(THasArgsEdit configureArgs, TConfigurable monitor);

    /**
     * Turns each delegate output item into its toString form, in iteration order. With no
     * delegate, or a delegate whose outputs are null, a new empty list is returned rather than
     * null.
     */
    public final List<String> getArgumentStrings() {
        ActionArgsHelper<THasArguments, ?, THasArgsEdit> delegate = this.delegate;
        if (delegate != null) {
            InputOutputSink outputs = delegate.getOutputs();
            if (outputs != null) {
                Iterable<OutputItem> iterable = (Iterable) outputs;
                // Presizes the list to the source's size when it is a Collection, otherwise to 10.
                Collection<String> collection = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                for (OutputItem item : iterable) {
                    collection.add(item.toString());
                }
                return (List<String>) collection;
            }
        }
        return new ArrayList<String>();
    }

    /**
     * Builds one Condition-type variable spec per argument string, in the same order; a null
     * configurable puts a null display name into every spec.
     */
    public final List<String> getConditionLabels(TConfigurable temporaryHasArguments) {
        Iterable<String> iterable = getArgumentStrings();
        Collection<String> collection = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (String output : iterable) {
            collection.add(ActionLimits.encodeVarSpec(ActionLimits.PluginType.Condition, temporaryHasArguments != null ? temporaryHasArguments.getDisplayName() : null, output));
        }
        return (List<String>) collection;
    }

    /**
     * Looks the view up in the activity on each call, so the result is null when the current
     * layout has no lhs view.
     */
    public final EditText getLhsEditText() {
        HasArgsEdit activity = (HasArgsEdit) getActivity();
        return (EditText) activity.findViewById(R.id.lhs);
    }

    /**
     * Returns null rather than false when there is no lhs field, so callers can tell a missing
     * view from a refused focus request.
     */
    public final Boolean focusLhsEditText() {
        EditText lhsEditText = getLhsEditText();
        return lhsEditText != null ? Boolean.valueOf(lhsEditText.requestFocus()) : null;
    }

    /**
     * Records the code, then keeps the current delegate if it already matches that code, so
     * reselecting the same item does not rebuild it. Otherwise the map lookup decides: a found
     * configurable yields a fresh delegate from createDelegate, and a missing one clears the
     * delegate to null.
     */
    public final void selectItem(int code) {
        this.currentIndex = Integer.valueOf(code);
        if (isItemVisible(code)) {
            return;
        }
        TConfigurable configurable = (TConfigurable) getAllConfigurables().get(code);
        ActionArgsHelper<THasArguments, ?, THasArgsEdit> newDelegate;
        if (configurable != null) {
            newDelegate = createDelegate((THasArgsEdit) getActivity(), configurable);
        } else {
            newDelegate = null;
        }
        this.delegate = newDelegate;
    }

    public final void onItemChanged(int itemValue) {
    }

    /**
     * Lets the delegate apply the indexed arguments, passing this helper along; does nothing
     * without a delegate.
     */
    public final void addDisposable(IndexedHasArgs<THasArguments> args) {
        Intrinsics.checkParameterIsNotNull(args, "args");
        ActionArgsHelper<THasArguments, ?, THasArgsEdit> actionArgsHelper = this.delegate;
        if (actionArgsHelper != null) {
            actionArgsHelper.applyArgs(args, this);
        }
    }

    /**
     * True only when a delegate exists and matches the code; selectItem relies on this to skip
     * rebuilding.
     */
    public final boolean isItemVisible(int code) {
        ActionArgsHelper<THasArguments, ?, THasArgsEdit> actionArgsHelper = this.delegate;
        return actionArgsHelper != null ? actionArgsHelper.matchesCode(code) : false;
    }

    /**
     * Forwards a click on the argument code to the delegate's onArgClicked.
     */
    public final Unit clearItem(int code) {
        ActionArgsHelper<THasArguments, ?, THasArgsEdit> actionArgsHelper = this.delegate;
        if (actionArgsHelper != null) {
            actionArgsHelper.onArgClicked(code);
            return Unit.INSTANCE;
        }
        return null;
    }

    public final boolean isItemEnabled(int code) {
        ActionArgsHelper<THasArguments, ?, THasArgsEdit> actionArgsHelper = this.delegate;
        return actionArgsHelper != null ? actionArgsHelper.containsActionId(code) : false;
    }

    public final boolean isItemChecked(int code) {
        ActionArgsHelper<THasArguments, ?, THasArgsEdit> actionArgsHelper = this.delegate;
        return actionArgsHelper != null ? actionArgsHelper.isArgEnabled(code) : false;
    }

    public final Boolean getItemValue(int code) {
        ActionArgsHelper<THasArguments, ?, THasArgsEdit> actionArgsHelper = this.delegate;
        // Opens the delegate's argument dialog for the code and boxes its answer; null means there
        // was no delegate, not that the dialog was refused.
        return actionArgsHelper != null ? Boolean.valueOf(actionArgsHelper.showArgDialog(code)) : null;
    }

    /**
     * Gives the delegate's Boolean default for the argument, or null with no delegate, so callers
     * see three states.
     */
    public final Boolean isItemSet(int code) {
        ActionArgsHelper<THasArguments, ?, THasArgsEdit> actionArgsHelper = this.delegate;
        return actionArgsHelper != null ? actionArgsHelper.getArgDefault(code) : null;
    }

    public final boolean setItemFlag(int flag, boolean value) {
        ActionArgsHelper<THasArguments, ?, THasArgsEdit> actionArgsHelper = this.delegate;
        // Falls back to true with no delegate, unlike most forwarders here, so without a selection
        // the answer to shouldShowArg is yes.
        return actionArgsHelper != null ? actionArgsHelper.shouldShowArg(flag, value) : true;
    }

    public final Unit onBundleReady(Context context, int arg, FlagParam bundle) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(bundle, "bundleArg");
        ActionArgsHelper<THasArguments, ?, THasArgsEdit> actionArgsHelper = this.delegate;
        if (actionArgsHelper != null) {
            actionArgsHelper.onBundleReady(context, arg, bundle);
            return Unit.INSTANCE;
        }
        return null;
    }

    /**
     * Example: an index of 3 reaches the delegate as 3, -1 reaches it as null, and null stays
     * null.
     */
    public final Unit applyDefaultValue(THasArguments temporaryConfigurable, Integer index) {
        Intrinsics.checkParameterIsNotNull(temporaryConfigurable, "configurable");
        ActionArgsHelper<THasArguments, ?, THasArgsEdit> actionArgsHelper = this.delegate;
        if (actionArgsHelper != null) {
            // -1 means no index
            actionArgsHelper.applyDefaultValue(temporaryConfigurable, (index == null || index.intValue() != -1) ? index : null);
            return Unit.INSTANCE;
        }
        return null;
    }

    public Unit applyConfigurable(THasArguments hasArgs) {
        Intrinsics.checkParameterIsNotNull(hasArgs, "hasArgs");
        ActionArgsHelper<THasArguments, ?, THasArgsEdit> actionArgsHelper = this.delegate;
        if (actionArgsHelper != null) {
            actionArgsHelper.applyConfigurable(hasArgs);
            return Unit.INSTANCE;
        }
        return null;
    }

    public Unit onConfigure(THasArguments hasArgs) {
        Intrinsics.checkParameterIsNotNull(hasArgs, "hasArgs");
        ActionArgsHelper<THasArguments, ?, THasArgsEdit> actionArgsHelper = this.delegate;
        if (actionArgsHelper != null) {
            actionArgsHelper.onConfigure(hasArgs);
            return Unit.INSTANCE;
        }
        return null;
    }

    /**
     * Reports the delegate's isOptional flag, false when no delegate exists.
     */
    public final boolean isDelegateActive() {
        ActionArgsHelper<THasArguments, ?, THasArgsEdit> actionArgsHelper = this.delegate;
        return actionArgsHelper != null ? actionArgsHelper.isOptional() : false;
    }

    public final boolean isDelegateReady() {
        ActionArgsHelper<THasArguments, ?, THasArgsEdit> actionArgsHelper = this.delegate;
        // Defaults to true when no delegate exists, while isDelegateActive defaults to false.
        return actionArgsHelper != null ? actionArgsHelper.isHidden() : true;
    }

    public final Unit setItemRange(int itemIndex, int itemValue) {
        ActionArgsHelper<THasArguments, ?, THasArgsEdit> actionArgsHelper = this.delegate;
        if (actionArgsHelper != null) {
            actionArgsHelper.onArgChanged(itemIndex, itemValue);
            return Unit.INSTANCE;
        }
        return null;
    }

    public final Unit clearItemRange(int itemValue, int itemShowDialog) {
        ActionArgsHelper<THasArguments, ?, THasArgsEdit> actionArgsHelper = this.delegate;
        if (actionArgsHelper != null) {
            actionArgsHelper.onArgSelected(itemValue, itemShowDialog);
            return Unit.INSTANCE;
        }
        return null;
    }

    public final boolean isCurrentItem(int itemShowDialog) {
        ActionArgsHelper<THasArguments, ?, THasArgsEdit> actionArgsHelper = this.delegate;
        // True only when the delegate exists and reports a default argument number equal to the
        // given one; a null default never matches.
        Integer currentValue = actionArgsHelper != null ? actionArgsHelper.getDefaultArgNum() : null;
        return currentValue != null && currentValue.intValue() == itemShowDialog;
    }

    public final String getItemText(int itemShowDialog) {
        ActionArgsHelper<THasArguments, ?, THasArgsEdit> actionArgsHelper = this.delegate;
        return actionArgsHelper != null ? actionArgsHelper.getArgHint(itemShowDialog) : null;
    }

    public final boolean isItemActive(int itemShowDialog) {
        ActionArgsHelper<THasArguments, ?, THasArgsEdit> actionArgsHelper = this.delegate;
        return actionArgsHelper != null ? actionArgsHelper.isArgRequired(itemShowDialog) : false;
    }

    public final boolean handlePermissionResult(PermissionRequester permissions, MessageError result) {
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(result, "result");
        ActionArgsHelper<THasArguments, ?, THasArgsEdit> actionArgsHelper = this.delegate;
        return actionArgsHelper != null ? actionArgsHelper.onPermissionResult(permissions, result) : false;
    }

    /**
     * Runs the delegate's post-permission step and substitutes a SuccessResult when there is no
     * delegate or it returns null, so only a real failure from the delegate makes
     * checkPermissionAndReport return false.
     */
    private final Result getPermissionState() {
        Result permissionState = null;
        ActionArgsHelper<THasArguments, ?, THasArgsEdit> actionArgsHelper = this.delegate;
        if (actionArgsHelper != null) {
            permissionState = (Result) actionArgsHelper.runAfterPermissions();
        }
        return permissionState != null ? permissionState : new SuccessResult();
    }

    /**
     * Returns true on success. On failure the message comes from a MessageError directly, or from
     * the error held by a GenericResult; any other result type, or a null or empty message, shows
     * no toast, but the method still returns false.
     */
    public final boolean checkPermissionAndReport() {
        Result permissionState = getPermissionState();
        if (permissionState.isSuccess()) {
            return true;
        }
        String message;
        if (permissionState instanceof MessageError) {
            message = ((MessageError) permissionState).getMessage();
        } else {
            ErrorInfo error = permissionState instanceof GenericResult ? ((GenericResult) permissionState).getError() : null;
            message = error != null ? error.getErrorMessage() : null;
        }
        if (!TextUtils.isEmpty((CharSequence) message)) {
            TextUtils2.showToast(message, (Context) getActivity());
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Tells the delegate it is being shown; runDelegateStop is the matching hide call.
     */
    public final Unit runDelegateStart() {
        ActionArgsHelper<THasArguments, ?, THasArgsEdit> actionArgsHelper = this.delegate;
        if (actionArgsHelper != null) {
            actionArgsHelper.onShow();
            return Unit.INSTANCE;
        }
        return null;
    }

    public final Unit runDelegateStop() {
        ActionArgsHelper<THasArguments, ?, THasArgsEdit> actionArgsHelper = this.delegate;
        if (actionArgsHelper != null) {
            actionArgsHelper.onHide();
            return Unit.INSTANCE;
        }
        return null;
    }

    /**
     * Reports whether the delegate allows empty values; false with no delegate.
     */
    public final boolean isDelegateRunning() {
        ActionArgsHelper<THasArguments, ?, THasArgsEdit> actionArgsHelper = this.delegate;
        return actionArgsHelper != null ? actionArgsHelper.getAllowsEmpty() : false;
    }

    /**
     * The flag picks the question: true asks the delegate isMultiSelect, false asks isSecure, and
     * a missing delegate or a null answer counts as false.
     */
    public final boolean scanAndCheck(boolean selectBarcodeFormat) {
        boolean booleanValue;
        Boolean bool = null;
        if (selectBarcodeFormat) {
            ActionArgsHelper<THasArguments, ?, THasArgsEdit> actionArgsHelper = this.delegate;
            if (actionArgsHelper != null) {
                bool = actionArgsHelper.isMultiSelect();
            }
        } else {
            ActionArgsHelper<THasArguments, ?, THasArgsEdit> actionArgsHelper2 = this.delegate;
            if (actionArgsHelper2 != null) {
                bool = actionArgsHelper2.isSecure();
            }
        }
        if (bool != null) {
            booleanValue = bool.booleanValue();
        } else {
            booleanValue = false;
        }
        // The dim wake lock tagged Scan is held only when the flag is true and the answer is true;
        // every other case releases it. Example: flag false with isSecure true releases the lock
        // yet still returns true.
        if (!booleanValue || !selectBarcodeFormat) {
            WakeLocks.release((Context) getActivity(), "Scan");
        } else {
            WakeLocks.acquireDim((Context) getActivity(), "Scan", false, false);
        }
        return booleanValue;
    }

    /**
     * Fetches the SIM card name through the base class subscription and, when it arrives, writes
     * it into argEditTextViews[index]; the array and index are captured now, so they must still be
     * valid when the name arrives.
     */
    public final void setSimCardText(EditText[] argEditTextViews, int index) {
        Intrinsics.checkParameterIsNotNull(argEditTextViews, "argEditTextViews");
        subscribeSingle(DialogFactory.getSimCardName(getActivity()), (io.reactivex.functions.Consumer) new SetTextConsumer(argEditTextViews, index));
    }

    public final boolean hidesArg(int argNum) {
        ActionArgsHelper<THasArguments, ?, THasArgsEdit> actionArgsHelper = this.delegate;
        return actionArgsHelper != null ? actionArgsHelper.hidesArg(argNum) : false;
    }

    public final boolean isLhsOrRhsView(View currentArg) {
        // Compares the view's id with R.id.lhs and R.id.rhs; a null view passes a null id instead
        // of calling getId.
        return TaskerExtensions.containsAny(currentArg != null ? Integer.valueOf(currentArg.getId()) : null, new Object[]{Integer.valueOf(R.id.lhs), Integer.valueOf(R.id.rhs)});
    }

    /**
     * Passes the text through TaskerVariables.getValue and resolves it with
     * FileUtils.getSdCardFile, then branches: no file or a missing file only shows a toast, a
     * directory opens a choice of FileEventType values labelled by EnumLabelMapper, and a plain
     * file is fixed to Modify with a toast explaining why.
     */
    public final void monitorFileChoice(final int code, String text) {
        File file = FileUtils.getSdCardFile(TaskerVariables.getValue((Context) getActivity(), text));
        if (file == null) {
            TextUtils2.showToast(TaskerExtensions.getFormattedString(R.string.please_select_file_folder_first, (Context) getActivity(), new Object[0]), (Context) getActivity());
        } else if (!file.exists()) {
            TextUtils2.showToast(TaskerExtensions.getFormattedString(R.string.you_cant_monitor_file_doesnt_exist, (Context) getActivity(), new Object[0]), (Context) getActivity());
        } else if (file.isDirectory()) {
            // The stored argument value is the enum constant's name, not the readable label shown
            // in the dialog.
            subscribeSingleKt(DialogBuilders.showEnumChoiceDialog(getActivity(), TaskerExtensions.getFormattedString(R.string.pl_event, (Context) getActivity(), new Object[0]), FileEventType.class, (Function1) EnumLabelMapper.INSTANCE), new Function1() {
                @Override
                public Object invoke(Object o) {
                    FileEventType it = (FileEventType) o;
                    ((HasArgsEdit) getActivity()).setArgValue(code, it.name());
                    return Unit.INSTANCE;
                }
            });
        } else {
            TextUtils2.showToast(TaskerExtensions.getFormattedString(R.string.file_can_only_be_monitored_for_modified, (Context) getActivity(), new Object[0]), (Context) getActivity());
            ((HasArgsEdit) getActivity()).setArgValue(code, FileEventType.Modify.name());
        }
    }
}
