/*
 * Backs up Tasker's active data as XML to a Google Drive folder, and lets a user pick a backup on
 * Drive and download it for restoring. The scheduled job path in execute and the interactive path
 * both upload into a per-device folder under one fixed backups root. The interactive path asks the
 * user, makes sure an account is signed in, shows a progress dialog and hands off to the direct
 * upload. Restore lists the backups root, has the user choose a device folder and then a file in
 * it, and downloads that file as a string. The outer static methods only forward to the Companion
 * singleton, whose Single-returning methods build their result inside RxUtils.defer and block on
 * inner Singles with blockingGet.
 */
package com.fenvolia.taskerm.backup;

import io.reactivex.Single;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.fenvolia.taskerm.dialog.DialogBuilders;
import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.dialog.ItemListDialog;
import com.fenvolia.taskerm.dialog.ProgressDialogController;
import com.fenvolia.taskerm.dialog.TypedMessage;
import com.fenvolia.taskerm.genericaction.GenericActionJob;
import com.fenvolia.taskerm.genericaction.JobInfoConfigurator;
import com.fenvolia.taskerm.google.drive.DriveApi;
import com.fenvolia.taskerm.google.drive.DriveArgsFolderSearch;
import com.fenvolia.taskerm.google.drive.DriveFileMode;
import com.fenvolia.taskerm.google.drive.DriveItemsFilter;
import com.fenvolia.taskerm.google.drive.DriveListBoth;
import com.fenvolia.taskerm.google.drive.DriveListFilesOnly;
import com.fenvolia.taskerm.google.drive.DriveListQuery;
import com.fenvolia.taskerm.google.drive.DriveParent;
import com.fenvolia.taskerm.google.drive.DriveParentArgs;
import com.fenvolia.taskerm.google.drive.DriveSearchTarget;
import com.fenvolia.taskerm.google.drive.DriveSpaceConfig;
import com.fenvolia.taskerm.google.drive.FileUploadRequest;
import com.fenvolia.taskerm.google.drive.GoogleDriveFileRequest;
import com.fenvolia.taskerm.google.drive.GoogleDriveRepository;
import com.fenvolia.taskerm.google.drive.io.DriveMetadataV3;
import com.fenvolia.taskerm.google.drive.io.DriveMetadataV3Upload;
import com.fenvolia.taskerm.google.drive.io.DriveMetadatasV3;
import com.fenvolia.taskerm.google.drive.io.ErrorPayloadGoogleDrive;
import com.fenvolia.taskerm.net.StringUpload;
import com.fenvolia.taskerm.net.UploadContent;
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.settings.SettingsUtils;
import com.fenvolia.taskerm.signin.GoogleSignInHelper;
import com.fenvolia.taskerm.signin.SignInException;
import com.fenvolia.taskerm.util.ErrorInfo;
import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.StringErrorInfo;
import com.fenvolia.taskerm.util.SuccessResult;
import com.fenvolia.taskerm.util.SystemUtilsKt;

import java.text.SimpleDateFormat;
import java.util.Date;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

import net.ixletro.android.taskerm.Logger;
import net.ixletro.android.taskerm.R;
import net.ixletro.android.taskerm.Settings;
import net.ixletro.android.taskerm.TaskerDataStore;

/**
 * Abstract job: each subclass passes in the JobInfoConfigurator that controls when the job runs,
 * while the upload itself is the same for all of them.
 */
public abstract class GenericActionBackupToGoogleDrive extends GenericActionJob {
    /**
     * Single shared instance holding all backup, path and restore logic; the static methods below
     * forward to it.
     */
    public static final Companion Companion = new Companion();

    public GenericActionBackupToGoogleDrive(JobInfoConfigurator jobType) {
        super("GenericActionBackupToGoogleDrive", jobType);
    }

    @Override
    public Single<Result> execute$app_marketNoTrialRelease(Service context) {
        // Any exception in this block, including a SignInException when no account can be
        // resolved, is turned into a MessageError rather than an error Single.
        try {
            TaskerDataStore data = TaskerDataStore.getActiveData(context);
            String xml = data.getXml(context);
            GoogleDriveRepository repo = new GoogleDriveRepository(context, Companion.getDriveAccountEmail(context));
            // The name is the current local date in year-month-day form plus ".xml", so two runs
            // on the same day produce the same filename.
            String filename = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".xml";
            // Blocks until the device-specific folder path is known; see getBackupPath for how it
            // is built.
            String folderPath = Companion.getBackupPath(context).blockingGet();
            UploadContent content = new StringUpload(xml, null, 2, null);
            // Built the same way as the target in backupToGoogleDriveDirect, so scheduled and
            // manual backups land in the same device folder.
            DriveParent target = new DriveParentArgs(new DriveSpaceConfig(folderPath, Companion.getDriveMode(), true, false, 8, null), Companion.getDriveMode());
            GenericResult<DriveMetadataV3Upload, ErrorPayloadGoogleDrive> result = repo.upload(new FileUploadRequest(content, filename, target, false, "Tasker Backup Data", false, 40, null)).blockingGet();
            Result outcome;
            if (result.isSuccess()) {
                Logger.info(Companion.getTAG(), "Uploaded to Google Drive: " + filename);
                outcome = new SuccessResult();
            } else {
                ErrorPayloadGoogleDrive error = result.getError();
                String message;
                // Falls back to a generic message when the upload failed without an error payload
                // or without a message in it.
                if (error == null || (message = error.getErrorMessage()) == null) {
                    message = "Unknown error backing up data to google drive";
                }

                Logger.error(Companion.getTAG(), message);
                outcome = new MessageError(message);
            }
            return Single.just(outcome);
        } catch (Exception e) {
            return Single.just(new MessageError(e));
        }
    }

    /**
     * Static forwarders so callers need not go through the Companion instance.
     */
    public static final String getTAG() {
        return Companion.getTAG();
    }

    public static final Single<GenericResult<? extends String, ? extends ErrorInfo>> restoreFromGoogleDrive(Activity activity) {
        return Companion.restoreFromDrive(activity);
    }

    public static final Single<Result> backupToGoogleDrive(Activity activity, String filename) {
        return Companion.backupToGoogleDrive(activity, filename);
    }

    public static final Single<Result> backupToGoogleDriveDirect(Context context, String filename, String driveAccountEmail, boolean allData) {
        return Companion.backupToGoogleDriveDirect(context, filename, driveAccountEmail, allData);
    }

    public static final class Companion {
        public final String getTAG() {
            return "GoogleDriveBackup";
        }

        /**
         * A Drive account saved in settings takes precedence; otherwise the signed-in Google
         * account's email is used, and callers catch SignInException from this call.
         */
        private final String getDriveAccountEmail(Context context) {
            String driveAccountEmail = Settings.getGoogleDriveAccount(context);
            if (driveAccountEmail == null) {
                driveAccountEmail = GoogleSignInHelper.Companion.getSignedInEmail(context);
            }
            return driveAccountEmail;
        }

        /**
         * Interactive backup: confirm with the user, make sure an account is available, then run
         * the direct upload behind a progress dialog.
         */
        public final Single<Result> backupToGoogleDrive(Activity activity, String filename) {
            return RxUtils.defer(() -> {
                // Blocks on the yes/no dialog; declining is reported as a MessageError result
                // rather than an error.
                if (!DialogFactory.showYesNoDialog(activity, R.string.ml_backup_type_google_drive, R.string.dc_backup_to_google_drive_too).blockingGet().isOk()) {
                    return new MessageError("User didn't want to backup to Google Drive");
                }
                try {
                    // The returned email is discarded; this call only checks whether an account
                    // can be resolved, and a SignInException triggers an interactive sign-in.
                    getDriveAccountEmail(activity);
                } catch (SignInException e) {
                    GoogleSignInAccount account = (GoogleSignInAccount) DriveApi.Helper.signInInteractive(DriveApi.helper, activity, false, 2, null).blockingGet();
                    // Sign-in fails when there is no account or account.getEmail() is null.
                    if (account == null || account.getEmail() == null) {
                        return Results.error(new StringErrorInfo("Couldn't sign in"));
                    }
                }
                // Created before the upload starts so the user sees progress while the blocking
                // upload runs.
                ProgressDialogController progressDialog = ProgressDialogController.Companion.create$default(ProgressDialogController.Companion, activity, R.string.dc_backing_up_to_google_drive, false, 4, null);
                try {
                    // Passing null as the email makes the direct method resolve the account again,
                    // and the user-variables setting decides whether all data is included.
                    return backupToGoogleDriveDirect(activity, filename, null, SettingsUtils.isBackupUserVarsEnabled(activity)).blockingGet();
                } finally {
                    // The dialog is dismissed whether the backup returns or throws.
                    ProgressDialogController.dismissWith$default(progressDialog, null, 1, null);
                }
            });
        }

        public final DriveFileMode getDriveMode() {
            return DriveFileMode.Normal;
        }

        /**
         * Uploads the active data without any dialog, so it can run from a Context that is not an
         * Activity.
         */
        public final Single<Result> backupToGoogleDriveDirect(Context context, String filename, String driveAccountEmail, boolean allData) {
            return RxUtils.defer(() -> {
                String folderPath = getBackupPath(context).blockingGet();
                DriveFileMode driveMode = getDriveMode();
                DriveParent target = new DriveParentArgs(new DriveSpaceConfig(folderPath, driveMode, true, false, 8, null), driveMode);
                // An explicitly supplied email wins over the settings and sign-in lookup.
                String email = driveAccountEmail;
                if (email == null) {
                    email = getDriveAccountEmail(context);
                }

                // An empty email ends here with a bare GenericResult and no upload.
                if (email.length() == 0) {
                    return new GenericResult();
                }
                GoogleDriveRepository repo = new GoogleDriveRepository(context, email);
                TaskerDataStore data = TaskerDataStore.getActiveData(context);
                // With no active data there is nothing to serialise, so an error message result is
                // returned instead of uploading.
                if (data != null) {
                    // allData is passed straight to toXml and decides what the serialised backup
                    // contains.
                    String xml = data.toXml(context, allData);
                    return (GenericResult) repo.upload(new FileUploadRequest(new StringUpload(xml, null, 2, null), filename, target, true, "Backup from action", false, 32, null)).blockingGet();
                }
                return Results.errorMessage("No data to backup");
            });
        }

        /**
         * The path is the backups root followed by the device name; for a device named MyPhone it
         * is "Tasker/data/backups/MyPhone".
         */
        public final Single<String> getBackupPath(Context context) {
            return RxUtils.defer(() -> getBackupFolder() + SystemUtilsKt.getDeviceName(context).blockingGet());
        }

        /**
         * Shared root: uploads go into a device-named subfolder of it, and restore lists it to
         * find those subfolders.
         */
        private final String getBackupFolder() {
            return "Tasker/data/backups/";
        }

        /**
         * Interactive restore: folder choice, file choice, then download, with a progress dialog
         * replaced as each step starts.
         */
        public final Single<GenericResult<? extends String, ? extends ErrorInfo>> restoreFromDrive(Activity activity) {
            return RxUtils.defer(() -> {
                // A one-element array lets the lambda below replace the current dialog while the
                // variable itself stays effectively final.
                ProgressDialogController[] progressDialog = {null};
                // Replaces the currently shown progress dialog with one showing the given message
                Function1<Integer, Unit> progressUpdater = resId -> {
                    ProgressDialogController current = progressDialog[0];
                    if (current != null) {
                        ProgressDialogController.dismissWith$default(current, null, 1, null);
                    }
                    progressDialog[0] = ProgressDialogController.Companion.create$default(ProgressDialogController.Companion, activity, resId, false, 4, null);
                    return Unit.INSTANCE;
                };
                // First dialog, shown while the account is resolved and the backups root is
                // listed.
                progressUpdater.invoke(R.string.dc_getting_google_drive_backups);

                try {
                    String driveAccountEmail;
                    try {
                        // Unlike the backup path, the email is kept here because the repository
                        // below needs it.
                        driveAccountEmail = getDriveAccountEmail(activity);
                    } catch (SignInException e) {
                        GoogleSignInAccount account = (GoogleSignInAccount) DriveApi.Helper.signInInteractive(DriveApi.helper, activity, false, 2, null).blockingGet();
                        // The signed-in account's getEmail() value is used as the email; null counts as a
                        // failed sign-in.
                        if (account == null || (driveAccountEmail = account.getEmail()) == null) {
                            return new GenericResult(false, null, new StringErrorInfo("Couldn't sign in"));
                        }
                    }

                    // Every Drive call below goes through this repository bound to the resolved
                    // account.
                    GoogleDriveRepository googleDrive = new GoogleDriveRepository(activity, driveAccountEmail);
                    String backupFolder = getBackupFolder();
                    DriveItemsFilter listType = new DriveListBoth();
                    DriveSearchTarget listFind = new DriveArgsFolderSearch(new DriveSpaceConfig(backupFolder, getDriveMode(), false, false, 8, null));
                    // Lists the backups root; the entries found are the per-device folders,
                    // because each chosen name is appended to the root further down.
                    GenericResult<DriveMetadatasV3, ErrorPayloadGoogleDrive> driveResults = googleDrive.findFile(new DriveListQuery(listType, listFind)).blockingGet();
                    DriveMetadatasV3 backups = driveResults.getPayload();
                    DriveMetadataV3[] backupsResults = backups != null ? backups.getFiles() : null;
                    // A failed listing, a missing payload and an empty list all end in the "No
                    // backups found on your Google Drive" result.
                    if (driveResults.isSuccess() && backupsResults != null && backupsResults.length != 0) {
                        DriveMetadataV3 backup;
                        // With exactly one device folder the choice dialog is skipped.
                        if (backupsResults.length == 1) {
                            backup = backupsResults[0];
                        } else {
                            TypedMessage chooser = (TypedMessage) DialogBuilders.showSingleChoiceDialog(new ItemListDialog(activity, R.string.ml_backup_type_google_drive, ArraysKt.toList(backupsResults), true, null, null, null, null, null, null, null, null, null, null, null, 32752, null)).blockingGet();
                            // A dismissed dialog gives a null message and counts as the user
                            // cancelling.
                            backup = chooser != null ? (DriveMetadataV3) chooser.getValue() : null;
                        }

                        if (backup == null) {
                            return new GenericResult(false, null, new StringErrorInfo("User cancelled backup restore"));
                        }

                        // Rebuilds the folder path the same way getBackupPath does; a choice named
                        // MyPhone gives "Tasker/data/backups/MyPhone".
                        String backupPath = backupFolder + backup.getName();
                        // Only files are listed in the chosen folder, so the next dialog shows
                        // backup files only.
                        DriveItemsFilter namedListType = new DriveListFilesOnly();
                        DriveSearchTarget namedListFind = new DriveArgsFolderSearch(new DriveSpaceConfig(backupPath, getDriveMode(), false, false, 8, null));
                        GenericResult<DriveMetadatasV3, ErrorPayloadGoogleDrive> backupDriveResult = googleDrive.findFile(new DriveListQuery(namedListType, namedListFind)).blockingGet();
                        DriveMetadatasV3 singleBackups = backupDriveResult.getPayload();
                        DriveMetadataV3[] singleBackupResults = singleBackups != null ? singleBackups.getFiles() : null;
                        if (backupDriveResult.isSuccess() && singleBackupResults != null && singleBackupResults.length != 0) {
                            // Unlike the folder step, the file dialog is shown even when only one
                            // file exists.
                            TypedMessage singleChooser = (TypedMessage) DialogBuilders.showSingleChoiceDialog(new ItemListDialog(activity, R.string.ml_backup_type_google_drive, ArraysKt.toList(singleBackupResults), true, null, null, null, null, null, null, null, null, null, null, null, 32752, null)).blockingGet();
                            DriveMetadataV3 singleBackup = singleChooser != null ? (DriveMetadataV3) singleChooser.getValue() : null;
                            if (singleBackup == null) {
                                return new GenericResult(false, null, new StringErrorInfo("User cancelled backup restore"));
                            }

                            // Swaps the listing dialog for a download dialog before the blocking
                            // download starts.
                            progressUpdater.invoke(R.string.dc_downoading_google_drive_backup);
                            // The file is fetched by its Drive id from the listing, not by its
                            // name.
                            GenericResult<String, ErrorPayloadGoogleDrive> download = googleDrive.downloadString(new GoogleDriveFileRequest(singleBackup.getId(), false, 2, null)).blockingGet();
                            // On failure the Drive error payload is passed back as the ErrorInfo
                            // of the result.
                            if (!download.isSuccess()) {
                                ErrorInfo error = download.getError();
                                return new GenericResult(false, null, error);
                            }
                            return new GenericResult(true, download.getPayload(), null);
                        }

                        // The chosen folder exists but its file listing failed or came back empty.
                        return new GenericResult(false, null, new StringErrorInfo("No backups found for " + backup.getName()));
                    }

                    return new GenericResult(false, null, new StringErrorInfo("No backups found on your Google Drive. Enable them in Preferences -> Misc"));
                } finally {
                    // Runs on every return or exception, dismissing whichever dialog the updater
                    // left showing.
                    ProgressDialogController current = progressDialog[0];
                    if (current != null) {
                        ProgressDialogController.dismissWith$default(current, null, 1, null);
                    }
                }
            });
        }

        /**
         * Private so the static Companion field is the only instance.
         */
        private Companion() {
        }
    }
}
