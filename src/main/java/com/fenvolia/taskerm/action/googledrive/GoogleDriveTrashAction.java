/*
 * Registers the Drive trash action and builds its runner, edit helper and default input. The
 * FlaggedMessage lists eight entries whose order matches the getIndex values in
 * GoogleDriveTrashInput: output variables 0, account 1, trash value 2, type 3, file id 4, remote
 * folder 5, remote file name 6 and remote name 7. createHelper, getHelper and createInput forward
 * to typed factories that build a new object per call; the runner is a GoogleDriveTrashAction2.
 * getIconResId forwards to getTypeSourcesResId for positions 2 and 3.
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

public final class GoogleDriveTrashAction extends ActionBase {
    public GoogleDriveTrashAction() {
        super(new FlaggedMessage(
                325,
                R.string.an_google_drive_trash,
                51,
                4,
                "google_drive_trash",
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
                R.string.pl_trash_value,
                "",
                0,
                1,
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
                R.string.pl_remote_name,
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
        // Position 2 is the trash value entry, which backs GoogleDriveTrashInput.trashValue, and
        // position 3 is the type entry, which backs its type field.
        switch (field) {
            case 2:
                return Integer.valueOf(R.array.google_drive_trash_type_sources);
            case 3:
                // The type entry reuses the download action's type array, so both actions return
                // the same list for their type position.
                return Integer.valueOf(R.array.google_drive_download_type_sources);
            default:
                // Any other position returns a boxed -1, not null.
                return -1;
        }
    }

    public GoogleDriveTrashInput newInput() {
        // Mask 255 sets all eight bits, so the masked GoogleDriveTrashInput constructor leaves
        // seven fields null and sets outputClass to DriveMetadataV3.class. The no-argument
        // GoogleDriveTrashInput constructor gives the same result.
        return new GoogleDriveTrashInput(null, null, null, null, null, null, null, null, 255, null);
    }

    public GoogleDriveTrashAction2 createRunner(ExecuteService service, Action action, Bundle taskVars) {
        return new GoogleDriveTrashAction2(service, action, taskVars, this);
    }

    public TrashableFileEdit newEdit(ActionEdit actionEdit) {
        return new TrashableFileEdit(actionEdit, this);
    }

    @Override
    public Object createInput() {
        return newInput();
    }
}
