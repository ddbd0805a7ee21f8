/*
 * Defines the text dialog action. It passes ActionBase a FlaggedMessage with its name resource,
 * the key "dialog_text" and its argument entries. The editor gets a DefaultInputEdit, each run
 * goes to a TextDialogAction, and createInput supplies the starting TextDialogArgs.
 */
package com.fenvolia.taskerm.action.input;

import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.R;

public final class DialogAction extends ActionBase<TextDialogArgs, DefaultInputEdit, TextDialogAction> {
    public DialogAction() {
        super(new FlaggedMessage(377, R.string.an_dialog_text, 55, 4, "dialog_text", 5, R.string.pl_output_variables, "", 1, 0, 1, R.string.pl_title, "t:1", 0, 1, 1, R.string.pl_text, "t:3:?", 0, 1, 1, R.string.pl_positive_label, "t:1:?", 0, 1, 1, R.string.pl_negative_label, "t:1:?", 0, 1, 1, R.string.pl_neutral_label, "t:1:?", 0, 1, 0, R.string.pl_timeout_seconds, "5:120:30", 0, 0, 3, R.string.pl_use_html, "", 0, 0));
    }

    /**
     * A new helper is built for each ActionEdit passed in; nothing is cached on this action.
     */
    @Override
    public DefaultInputEdit getHelper(ActionEdit actionEdit) {
        return new DefaultInputEdit(actionEdit, this);
    }

    /**
     * Each execution gets its own TextDialogAction, which holds the service, the Action, the
     * Bundle and this definition.
     */
    @Override
    public TextDialogAction createHelper(ExecuteService executeService, Action action, Bundle bundle) {
        return new TextDialogAction(executeService, action, bundle, this);
    }

    @Override
    public Integer getVersionCode() {
        // 5226 is a code of its own, separate from the 377 given to the FlaggedMessage.
        return Integer.valueOf(5226);
    }

    @Override
    public TextDialogArgs createInput() {
        return new TextDialogArgs(null, null, null, null, null, null, null, null, 255, null);
    }
}
