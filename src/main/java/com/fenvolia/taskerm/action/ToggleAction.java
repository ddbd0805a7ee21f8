/*
 * Defines an on/off action whose edit, input and run objects come from typed factories, which
 * bridge methods cast and return to ActionBase. Each run gets a new Toggler from the factory given
 * to the constructor, invoked with the ExecuteService, plus a ToggleExecute that drives it.
 */
package com.fenvolia.taskerm.action;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public abstract class ToggleAction extends ActionBase {
    private final Function1<Context, Toggler> togglerFactory;

    public ToggleAction(int switchPrefId, int codeId, int helpStringId, String helpId,
                        Function1<? super Context, ? extends Toggler> togglerGetter) {
        super(new FlaggedMessage(switchPrefId, helpStringId, codeId, 1, helpId, 3, R.string.pl_set, "", 0, 1, 5,
                R.string.pl_output_variables, "", 1, 0));
        this.togglerFactory = (Function1<Context, Toggler>) togglerGetter;
    }

    @Override
    public ActionRunner createHelper(ExecuteService service, Action action, Bundle taskVars) {
        return (ActionRunner) createExecute(service, action, taskVars);
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit hasArgsEdit) {
        return (ActionArgsHelper) createEdit((ActionEdit) hasArgsEdit);
    }

    @Override
    public Object createInput() {
        return createDefaultState();
    }

    public ToggleState createDefaultState() {
        // Mask 3 sets both default bits, so the input starts with toggle ToggleMode.Off and output
        // class NewStateOutput.
        return new ToggleState(null, null, 3, null);
    }

    public ToggleEdit createEdit(ActionEdit actionEdit) {
        return new ToggleEdit(actionEdit, this, getEditCallback());
    }

    public ToggleExecute createExecute(ExecuteService service, Action action, Bundle taskVars) {
        return new ToggleExecute(
                service, action, taskVars,
                (Toggler) this.togglerFactory.invoke(service),
                this
        );
    }

    private Function1<ActionEdit, Unit> editCallback;

    /**
     * Handed to every ToggleEdit, which skips the call when this is null.
     */
    public Function1<ActionEdit, Unit> getEditCallback() {
        return editCallback;
    }
}
