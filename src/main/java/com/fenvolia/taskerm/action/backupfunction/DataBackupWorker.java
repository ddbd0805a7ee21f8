package com.fenvolia.taskerm.action.backupfunction;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.backup.GenericActionBackupToGoogleDrive;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.SuccessResult;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.TaskerDataStore;

public final class DataBackupWorker extends ActionRunner<DataBackupInput> {

    public DataBackupWorker(ExecuteService executeService, Action action, Bundle bundle, ActionBase<DataBackupInput, ?, ?> actionBase) {
        super(executeService, action, bundle, actionBase);
        Intrinsics.checkParameterIsNotNull(executeService, "service");
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intrinsics.checkParameterIsNotNull(bundle, "taskVars");
        Intrinsics.checkParameterIsNotNull(actionBase, "actionBase");
    }

    @Override
    public Result execute(DataBackupInput dataBackupInput) {
        Intrinsics.checkParameterIsNotNull(dataBackupInput, "input");
        TaskerDataStore activeData = TaskerDataStore.getActiveData((Context) getService());
        // Fails early if there is no loaded data to write.
        if (activeData == null) {
            return (Result) Results.errorMessage("No data to backup");
        }
        String path = dataBackupInput.getPath();
        if (path == null) {
            return (Result) Results.errorMessage("No path to backup to");
        }
        // Resolves the user path against the action's storage context; a null result means the
        // path can't be used.
        File file = getService().getSDPath(path, getAction().getName(), false, true, false);
        if (file == null) {
            return (Result) Results.errorMessage("No file to backup to");
        }
        Intrinsics.checkExpressionValueIsNotNull(file, "service.getSDPath(path, …g(\"No file to backup to\")");
        String name = file.getName();
        File parentFile = file.getParentFile();
        // Creates missing folders so the write does not fail on a new directory. The mkdirs result
        // is not checked.
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        Boolean includeUserVariables = dataBackupInput.getIncludeUserVariables();
        // A null flag counts as false, so user variables are left out unless asked for.
        boolean includeVariables = includeUserVariables != null ? includeUserVariables.booleanValue() : false;
        // The local file is always written first; the Drive upload only runs after it succeeds.
        if (!activeData.writeSDFile((Context) getService(), parentFile, name, includeVariables)) {
            return (Result) Results.errorMessage("Local backup failed");
        }
        String googleDriveAccount = dataBackupInput.getGoogleDriveAccount();
        // With an account set, the Drive upload's result becomes the action's result. It is
        // uploaded under the same file name and blocks until done.
        if (googleDriveAccount != null) {
            GenericActionBackupToGoogleDrive.Companion companion = GenericActionBackupToGoogleDrive.Companion;
            Context context = (Context) getService();
            Intrinsics.checkExpressionValueIsNotNull(name, "name");
            Object result = companion.backupToDriveDirect(context, name, googleDriveAccount, includeVariables).blockingGet();
            Intrinsics.checkExpressionValueIsNotNull(result, "GenericActionBackupToGoo…rVariables).blockingGet()");
            return (Result) result;
        }
        return (Result) new SuccessResult();
    }
}
