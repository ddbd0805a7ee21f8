/*
 * Registers the Drive upload action and builds its runner, edit helper and default input. The
 * FlaggedMessage lists eight entries whose order matches the getIndex values in
 * GoogleDriveUploadFileInput: output variables, account, data or file, remote file name, remote
 * folder, content description, overwrite if exists and publicly share file. The last two are
 * headed by 3, and they are the two fields that input holds as Boolean. createHelper, getHelper
 * and createInput forward to typed factories that build a new object per call.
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

public final class GoogleDriveUploadFileAction extends ActionBase {
    public GoogleDriveUploadFileAction() {
        // Unlike the download and trash actions, remote file name comes before remote folder here,
        // matching fileName at index 3 and folder at index 4 in the input.
        super(new FlaggedMessage(
                321,
                R.string.an_google_drive_upload_file,
                51,
                4,
                "google_drive_upload_file",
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
                1,
                R.string.pl_data_or_file,
                "t:3",
                0,
                1,
                1,
                R.string.pl_remote_file_name,
                "t:1:?",
                0,
                1,
                1,
                R.string.pl_remote_folder,
                "t:1:?",
                0,
                1,
                1,
                R.string.pl_content_description,
                "t:1:?",
                0,
                1,
                3,
                R.string.pl_overwrite_if_exists,
                "",
                0,
                0,
                3,
                R.string.pl_publicly_share_file,
                "",
                0,
                0));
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
        return 5149;
    }

    public GoogleDriveUploadFileInput newInput() {
        // Mask 255 sets all eight bits, so the masked GoogleDriveUploadFileInput constructor
        // leaves seven fields null and gives outputClass a new InputOutputSink.
        return new GoogleDriveUploadFileInput(null, null, null, null, null, null, null, null, 255, null);
    }

    public GoogleDriveUploadFileRunner createRunner(ExecuteService service, Action action, Bundle taskVars) {
        return new GoogleDriveUploadFileRunner(service, action, taskVars, this);
    }

    public UploadFileEdit newEdit(ActionEdit actionEdit) {
        return new UploadFileEdit(actionEdit, this);
    }

    @Override
    public Object createInput() {
        return newInput();
    }
}
