/*
 * Registers the Drive sign-in action and builds its runner, edit helper and default input. Its
 * FlaggedMessage lists three entries: output variables, account and full access. The full-access
 * entry is headed by 3, like the two entries GoogleDriveUploadFileInput holds as Boolean. Like the
 * upload action, it overrides no getIconResId. createHelper, getHelper and createInput forward to
 * typed factories that return a new object on each call.
 */
package com.fenvolia.taskerm.action.googledrive;

import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class GoogleDriveSignInAction extends ActionBase {
    public GoogleDriveSignInAction() {
        // The account entry uses the spec "t:1:?", where the other four Drive actions use "t:1"
        // for theirs.
        super(new FlaggedMessage(
                327,
                R.string.an_google_drive_sign_in,
                51,
                4,
                "google_drive_sign_in",
                5,
                R.string.pl_output_variables,
                "",
                1,
                0,
                1,
                R.string.pl_google_drive_account,
                "t:1:?",
                0,
                0,
                3,
                R.string.pl_full_access,
                "",
                0,
                1));
    }

    @Override
    public ActionRunner createHelper(ExecuteService service, Action task, Bundle extras) {
        return createRunner(service, task, extras);
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit actionEdit) {
        return newEdit((ActionEdit) actionEdit);
    }

    @Override
    public Integer getVersionCode() {
        // Returns a different constant from the other four Drive actions, which all return 5149.
        return 5153;
    }

    public GoogleDriveSignInInput newInput() {
        // Three null slots with mask 7, which sets bits 0 to 2, one bit per slot.
        return new GoogleDriveSignInInput(null, null, null, 7, null);
    }

    public SignInExecutor createRunner(ExecuteService service, Action action, Bundle taskVars) {
        return new SignInExecutor(service, action, taskVars, this);
    }

    public SignInEdit newEdit(ActionEdit actionEdit) {
        return new SignInEdit(actionEdit, this);
    }

    @Override
    public Object createInput() {
        return newInput();
    }
}
