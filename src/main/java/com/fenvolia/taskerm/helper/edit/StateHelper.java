/*
 * Argument-editing helper for the state edit screen: states come from StateRegistry, and each
 * state builds its own delegate of type state.StateHelper, a different class that shares this
 * one's simple name. setupViews uses the form of selectCustomSettingBase that takes a result
 * callback and passes a consumer that drops the result.
 */
package com.fenvolia.taskerm.helper.edit;

import android.widget.EditText;
import android.widget.Spinner;

import com.fenvolia.taskerm.monitor.Configurable;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.ArgsEditHelper;
import com.fenvolia.taskerm.state.StateActionList;
import com.fenvolia.taskerm.state.StateBase;
import com.fenvolia.taskerm.state.StateRegistry;

import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.StateEdit;

public class StateHelper extends ArgsEditHelper {

    public StateHelper(StateEdit activity) {
        super(activity);
    }

    @Override
    public ActionArgsHelper createDelegate(HasArgsEdit edit, Configurable configurable) {
        // The typed overload returns the state's StateHelper, which is cast to ActionArgsHelper for the
        // generic override.
        return (ActionArgsHelper) createDelegate((StateEdit) edit, (StateBase) configurable);
    }

    @Override
    public StateActionList getAllConfigurables() {
        return StateRegistry.getAllStates();
    }

    public com.fenvolia.taskerm.state.StateHelper<?> createDelegate(StateEdit stateEdit, StateBase<?, ?, ?, ?, ?> stateBase) {
        // The fully qualified name is needed because this class's own simple name would otherwise
        // shadow the state-package helper.
        return (com.fenvolia.taskerm.state.StateHelper) ((StateBase) stateBase).getHelper(stateEdit);
    }

    public final void setupViews(Spinner[] spinners, EditText[] editTexts) {
        selectCustomSettingBase(spinners, editTexts, false, IgnoreResultConsumer.instance);

    }
}
