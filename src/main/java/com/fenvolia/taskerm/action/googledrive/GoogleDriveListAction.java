/*
 * Registers the Drive list action and builds its runner, edit helper and default input. The
 * FlaggedMessage carries six argument entries in position order: output variables, account, type,
 * files or folders, remote folder and query. createHelper, getHelper and createInput each forward
 * to a typed factory that builds a new object per call; here the runner is a ListFilesExecutor and
 * the editor a ListFilesEdit. getIconResId forwards to getTypeSourcesResId, which maps positions 2
 * and 3 to array resources.
 */
package com.fenvolia.taskerm.action.googledrive;

import android.content.res.Resources;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class GoogleDriveListAction extends ActionBase {
    public GoogleDriveListAction() {
        super(new FlaggedMessage(
                324,
                R.string.an_google_drive_list,
                51,
                4,
                "google_drive_list",
                5,
                R.string.pl_output_variables,
                "",
                1,
                0,
                1,
                R.string.pl_google_drive_account,
                "t:1",
                0,
                0,
                0,
                R.string.pl_type,
                "",
                0,
                1,
                0,
                R.string.pl_files_or_folders,
                "",
                0,
                1,
                1,
                R.string.pl_remote_folder,
                "t:1:?",
                0,
                1,
                1,
                R.string.pl_query,
                "t:1",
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
    public Integer getIconResId(Resources res, int field, ElementHost action) {
        // The host is cast to Action, so any other ElementHost throws ClassCastException here.
        return getTypeSourcesResId(res, field, (Action) action);
    }

    @Override
    public Integer getVersionCode() {
        return 5149;
    }

    public Integer getTypeSourcesResId(Resources res, int field, Action action) {
        // Position 2 is the type entry and position 3 the files-or-folders entry; for example,
        // field 3 yields google_drive_files_or_folders_sources.
        switch (field) {
            case 2:
                return Integer.valueOf(R.array.google_drive_list_type_sources);
            case 3:
                return Integer.valueOf(R.array.google_drive_files_or_folders_sources);
            default:
                // Every other position gets -1 boxed as an Integer rather than null, so a caller
                // receives a non-null -1.
                return -1;
        }
    }

    public GoogleDriveListInput newInput() {
        // Six null slots with mask 63, which sets bits 0 through 5, one bit per slot.
        return new GoogleDriveListInput(null, null, null, null, null, null, 63, null);
    }

    public ListFilesExecutor createRunner(ExecuteService service, Action action, Bundle taskVars) {
        return new ListFilesExecutor(service, action, taskVars, this);
    }

    public ListFilesEdit newEdit(ActionEdit actionEdit) {
        return new ListFilesEdit(actionEdit, this);
    }

    @Override
    public Object createInput() {
        return newInput();
    }
}
