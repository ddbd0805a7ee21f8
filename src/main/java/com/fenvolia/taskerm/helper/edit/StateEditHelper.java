/*
 * Adapts StateEdit's calls to the StateHelper base. Most methods forward one-to-one to a base
 * method under another name, and a few consult the delegate chosen for the current code. The shown
 * flag ties starting and stopping the delegate to the screen's lifecycle, so that start runs once
 * for each period the screen is visible. onCreate starts the delegate and sets the flag, onResume
 * starts it only when a pause has cleared the flag, and onPause stops it and clears the flag.
 */
package com.fenvolia.taskerm.helper.edit;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.state.StateBase;

import io.reactivex.Single;

import net.ixletro.android.taskerm.FlagParam;
import net.ixletro.android.taskerm.StateContext;
import net.ixletro.android.taskerm.StateEdit;

import java.util.List;

/**
 * The state edit screen's helper: the calls of StateEdit, served by the delegate that the edited
 * state's code has (see ArgsEditHelper).
 */
public final class StateEditHelper extends StateHelper {

    private boolean shown = false;

    public StateEditHelper(StateEdit activity) {
        super(activity);
    }

    private com.fenvolia.taskerm.state.StateHelper<?> stateDelegate() {
        ActionArgsHelper<?, ?, ?> d = getDelegate();
        // Null when there is no delegate or the delegate is not a state StateHelper, in which case
        // forceSeekBar answers false.
        return d instanceof com.fenvolia.taskerm.state.StateHelper ? (com.fenvolia.taskerm.state.StateHelper<?>) d : null;
    }

    public void onCreate() {
        runDelegateStart();
        shown = true;
    }

    public void onResume() {
        // The onResume that follows onCreate sees shown already true, so the delegate is not
        // started twice; after onPause it is started again.
        if (!shown)
            runDelegateStart();
        shown = true;
    }

    public void onPause() {
        runDelegateStop();
        shown = false;
    }

    public void setCode(int code) { selectItem(code); }

    public void setNewCode(int code) { onItemChanged(code); }

    public boolean isHelperCode(int code) { return isItemVisible(code); }

    /** Asks for the permissions that the state with this code needs. */
    public void updateForCode(int code, int what) { withPermissionsForStateCode(code, what); }

    public boolean hasValuePicker(int argIndex) { return isItemEnabled(argIndex); }

    /**
     * The request is handed on in its IndexedHasArgs form, with the same index and owner.
     */
    public void requestValue(ArgEditRequest<StateContext> request) { addDisposable(request.toEditArgs()); }

    public void pickFromLists(Spinner[] spinners, EditText[] editTexts) { setupViews(spinners, editTexts); }

    public boolean isDynamicVarView(View view) { return isLhsOrRhsView(view); }

    public List<String> getDynamicVariables(StateBase<?, ?, ?, ?, ?> stateBase) { return getConditionLabels(stateBase); }

    public void requestInitialFocus() { focusLhsEditText(); }

    public boolean hasExtraSection() {
        ActionArgsHelper<?, ?, ?> d = getDelegate();
        // Without a delegate there is no extra section, and likewise no grab button below.
        return d != null && d.hasOutputs();
    }

    public boolean hasGrabButton() {
        ActionArgsHelper<?, ?, ?> d = getDelegate();
        return d != null && d.isMultiSelect();
    }

    /** Starts or stops grabbing values; false when a start could not be made. */
    public boolean setGrabbing(boolean on) {
        boolean result = scanAndCheck(on);
        // Stopping always reports true, even if scanAndCheck returned false; starting reports what
        // scanAndCheck returned.
        return !on || result;
    }

    public boolean forceSeekBar(int argIndex) {
        com.fenvolia.taskerm.state.StateHelper<?> d = stateDelegate();
        // Only a state delegate can force a seek bar; the argument index is passed to isBufferType
        // unchanged.
        return d != null && d.isBufferType(argIndex);
    }

    public boolean hidesHelp(int argIndex) { return hidesArg(argIndex); }

    public void setupPluginArg(Context context, int argIndex, FlagParam bundle) { onBundleReady(context, argIndex, bundle); }

    public void onUiUpdated(StateContext state, int argIndex) { applyDefaultValue(state, argIndex); }

    public void initState(StateContext state) { applyConfigurable(state); }

    public void onArgProgress(int argIndex, int progress) { setItemRange(argIndex, progress); }

    /**
     * validate and checkPermissions make the same call, so validation here is the permission check
     * and its report.
     */
    public boolean validate() { return checkPermissionAndReport(); }

    public boolean checkPermissions() { return checkPermissionAndReport(); }

    /**
     * The dialog's result is passed to IgnoreResultConsumer, so callers get no value back.
     */
    public <T> void showDialog(Single<T> dialog) { subscribeSingle(dialog, IgnoreResultConsumer.instance); }
}
