/*
 * Controls which fields of the HTTP authentication editor are shown, based on the chosen AuthType.
 * isArgHidden reads the current input's method. When argument 1 changes, onArgChanged refreshes
 * the dependent fields so their visibility stays in step with it.
 */
package com.fenvolia.taskerm.action.net;

import net.ixletro.android.taskerm.ActionEdit;

public final class AuthFieldsEdit extends com.fenvolia.taskerm.helper.edit.ActionEditBase<HTTPAuthInput> {
    @Override
    public boolean isArgHidden(int arg) {
        HTTPAuthInput input = this.getInput();
        // Holds the value returned as the hidden flag, so true means the argument is hidden.
        boolean visible = false;
        // Arguments 9 and 10 show only for UserPass, and 2 to 8 only for OAuth2. Every
        // other argument is always shown by this editor.
        switch (arg) {
            case 9:
            case 10: {
                visible = input.getMethod() != AuthType.UserPass;
                break;
            }
            case 8:
            case 7:
            case 6:
            case 5:
            case 4:
            case 3:
            case 2: {
                visible = input.getMethod() != AuthType.OAuth2;
                break;
            }
            default: {
                visible = false;
                break;
            }
        }
        return visible;
    }

    @Override
    public void onArgChanged(int arg, int value) {
        switch (arg) {
            case 1: {
                // Refreshes exactly the arguments that isArgHidden treats by method, 2 to 10, so
                // switching method shows or hides them at once.
                this.getActionEdit().refreshArgs(9, 10, 2, 3, 4, 5, 6, 8, 7);
                break;
            }
            default: {
                break;
            }
        }
    }

    public AuthFieldsEdit(ActionEdit actionEdit, com.fenvolia.taskerm.action.ActionBase<HTTPAuthInput, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }
}
