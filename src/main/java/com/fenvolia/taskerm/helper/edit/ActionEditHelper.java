/*
 * Argument-editing helper for the action edit screen: it supplies the action registry as the list
 * of choices and builds the per-action delegate by asking the selected ActionBase for its helper.
 * Most public methods are thin wrappers that the screen calls with an index into ArgsEditHelper's
 * selection state. Two methods open pickers whose results are written back into an argument field:
 * showLocalhostDialog builds a host and port for a debug-command picker, and showLocationPicker
 * hands the field's current text to LocationLookupTask.
 */
package com.fenvolia.taskerm.helper.edit;

import android.content.Context;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.action.ActionList;
import com.fenvolia.taskerm.action.ActionRegistry;
import com.fenvolia.taskerm.action.system.AdbWifiArgs;
import com.fenvolia.taskerm.monitor.Configurable;
import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.ArgsEditHelper;
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.settings.SettingsUtils;
import com.fenvolia.taskerm.util.TextUtils2;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.HasArgsEdit;

public final class ActionEditHelper extends ArgsEditHelper {

    @Override
    public ActionArgsHelper createDelegate(HasArgsEdit edit, Configurable configurable) {
        // Casts the generic edit and configurable to their action types so the typed overload
        // below is chosen; a configurable that is not an ActionBase fails the cast.
        return createDelegate((ActionEdit) edit, (ActionBase) configurable);
    }

    @Override
    public ActionList getAllConfigurables() {
        return ActionRegistry.getAllActions();
    }

    public ActionEditHelper(ActionEdit activity) {
        super(activity);
    }

    public ActionArgsHelper<Action, ?, ActionEdit> createDelegate(ActionEdit actionEdit, ActionBase<?, ? extends ActionEditBase<?>, ?> actionBase) {
        // The raw cast lets getHelper be called on a wildcard-typed ActionBase; the delegate is
        // whatever the action builds for this screen.
        return ((ActionBase) actionBase).getHelper(actionEdit);
    }

    public final void activateAt(int i){
        selectItem(i);
    }

    public final boolean hasValueAt(int i){
        return isItemVisible(i);
    }

    public final boolean isEnabledAt(int i){
        return isCurrentItem(i);
    }

    public final void setupViews(Spinner[] spinners, EditText[] editTexts) {
        // The true flag is what sets this apart from the event and state helpers, which pass
        // false.
        selectCustomSettingBase(spinners, editTexts, true);
    }

    public final void showLocalhostDialog(
            int index,
            int code
    ) {
        // Only code 123 takes the localhost-only path; there the port comes from the settings and
        // the host stays localhost.
        boolean isLocalhostOnly = code == 123;
        int port = SettingsUtils.getAdbWirelessPort((Context) getActivity());
        String host = "localhost";
        if (!isLocalhostOnly) {
            ActionArgsHelper delegate = getDelegate();
            // With no delegate or no input, the settings port and localhost are kept; the cast
            // assumes the current action's input is AdbWifiArgs.
            AdbWifiArgs args = (AdbWifiArgs) (delegate != null ? delegate.getInput() : null);
            if(args != null){
                port = args.getPortNotNull((Context) getActivity());
                // An empty host becomes null here and then falls back to localhost, while a
                // non-empty host is kept as given.
                host = TextUtils2.nullIfEmpty(args.getHostNotNull());
                if(host == null)
                    host = "localhost";
            }
        }
        ((ActionEdit) getActivity()).setArgText(index, DialogFactory.showDebugCommandPicker(
                getActivity(), port, host, isLocalhostOnly)
        );
    }

    public final void showLocationPicker(int i){
        ActionEdit actionEdit = (ActionEdit) getActivity();
        String text = actionEdit.getArgText(i);
        // The field's current text seeds the picker, and LocationLookupTask writes the picked
        // point back to field i.
        RxUtils.runAndSubscribe(new LocationLookupTask(text, actionEdit, i));
    }

    public final Integer[] getIntArgs(){
        ActionArgsHelper<Action, ?, ActionEdit> delegate = getDelegate();
        // Returns null rather than an empty array when no delegate is set.
        return delegate != null ? delegate.getChoices() : null;
    }
}
