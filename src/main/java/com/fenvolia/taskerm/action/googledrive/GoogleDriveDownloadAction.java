/*
 * Registers the Drive download action with its base class and builds the objects each use needs.
 * The constructor passes a FlaggedMessage with seven argument entries, each a run of five values
 * with a label resource second. The entries run from output variables through account, type, file
 * id, remote folder, remote file name and local path. The overridden createHelper, getHelper and
 * createInput each forward to a public typed factory, which returns a new runner, edit helper or
 * input on every call. getIconResId forwards to getTypeSourcesResId, which yields the download
 * type array.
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

public final class GoogleDriveDownloadAction extends ActionBase {
    public GoogleDriveDownloadAction() {
        // Entries count from 0 at output variables, so the type entry is position 2, followed by
        // file id at 3, remote folder at 4, remote file name at 5 and local path at 6.
        super(new FlaggedMessage(
                326,
                R.string.an_google_drive_download,
                51,
                4,
                "google_drive_download",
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
                1,
                R.string.pl_file_id,
                "t:1",
                0,
                0,
                1,
                R.string.pl_remote_folder,
                "t:1",
                0,
                1,
                1,
                R.string.pl_remote_file_name,
                "t:1:?",
                0,
                1,
                1,
                R.string.pl_local_path,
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

    /**
     * Ignores field and returns the same array for every position. The list and trash actions
     * instead return -1 outside positions 2 and 3.
     */
    public Integer getTypeSourcesResId(Resources res, int field, Action action) {
        return Integer.valueOf(R.array.google_drive_download_type_sources);
    }

    public GoogleDriveDownloadInput newInput() {
        // All seven argument slots are null, and mask 127 sets bits 0 through 6, one bit per slot.
        return new GoogleDriveDownloadInput(null, null, null, null, null, null, null, 127, null);
    }

    public GoogleDriveDownloadRunner createRunner(ExecuteService service, Action action, Bundle taskVars) {
        return new GoogleDriveDownloadRunner(service, action, taskVars, this);
    }

    public DownloadFileEdit newEdit(ActionEdit actionEdit) {
        return new DownloadFileEdit(actionEdit, this);
    }

    @Override
    public Object createInput() {
        return newInput();
    }
}
