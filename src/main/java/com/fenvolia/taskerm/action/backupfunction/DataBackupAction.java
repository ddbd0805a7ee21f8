/*
 * Declares the data backup action. The base class receives its descriptor, and this class supplies
 * the three parts the base asks for: a fresh DataBackupInput, a FileSelectHelper for the edit
 * screen and a DataBackupWorker that runs the backup. The typed factory methods do the work, and
 * the untyped overrides only forward to them and cast.
 */
package com.fenvolia.taskerm.action.backupfunction;

import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class DataBackupAction extends ActionBase {
    private final int actionCode;

    public FileSelectHelper createEditHelper(ActionEdit actionEdit) {
        Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
        return new FileSelectHelper(actionEdit, this);
    }

    public DataBackupInput newInput() {
        // Mask 7 has bits 1, 2 and 4 set, so every argument passed here is replaced by null. The
        // new input therefore has no path, no Drive account and no variables flag.
        return new DataBackupInput(null, null, null, 7, null);
    }

    public DataBackupWorker createRunner(ExecuteService service, Action action, Bundle taskVars) {
        Intrinsics.checkParameterIsNotNull(service, "service");
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intrinsics.checkParameterIsNotNull(taskVars, "taskVars");
        return new DataBackupWorker(service, action, taskVars, (ActionBase) this);
    }

    @Override
    public Integer getVersionCode() {
        // Returns the fixed code set in the constructor, which is never changed afterwards.
        return this.actionCode;
    }

    @Override
    public ActionRunner createHelper(ExecuteService executeService, Action action, Bundle bundle) {
        // Untyped override called by the base class; it delegates to createRunner, so both produce
        // the same worker.
        return (ActionRunner) createRunner(executeService, action, bundle);
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit hasArgsEdit) {
        // The cast assumes the edit host handed in is an ActionEdit.
        return (ActionArgsHelper) createEditHelper((ActionEdit) hasArgsEdit);
    }

    @Override
    public Object createInput() {
        return newInput();
    }

    public DataBackupAction() {
        super(new FlaggedMessage(322, R.string.an_data_backup, 110, 4, "data_backup", 1, R.string.pl_path, "t:3", 0, 1, 1, R.string.pl_google_drive_account, "t:1:?", 0, 0, 3, R.string.pl_include_user_variables, "", 0, 1));
        this.actionCode = 5139;
    }
}
