/*
 * Backup agent that, when the backup setting is on at creation, registers one shared-preferences
 * helper per name in prefFiles and one file helper per name in backupFiles, each keyed by its own
 * name. Backup and restore both run while holding the TaskerDataStore lock for the Passive data
 * slot, so code synchronising on that lock cannot write those files at the same time. Backup is
 * skipped when the setting is off; restore is not checked. Static helpers tell BackupManager about
 * changed data or ask it for a restore.
 */
package net.ixletro.android.taskerm;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;
import android.app.backup.FileBackupHelper;
import android.app.backup.RestoreObserver;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class MyBackupAgent extends BackupAgentHelper {

    private static final String[] prefFiles = new String[]{
            Constants.actionPreffy,
            Constants.actionStatey,
            Constants.actionRunny,
            Constants.actionLimmy,
            Constants.actionVarry
    };

    private static final String[] backupFiles = new String[]{
            "autobackup.xml",
            "keystore.auto"
    };

    @Override
    public void onCreate() {
        if (Settings.isBackupEnabled(this)) {
            for (String pf : prefFiles) {
                Logger.logInfo("BAH", "add pref file " + pf);
                SharedPreferencesBackupHelper spbh = new SharedPreferencesBackupHelper(this, pf);
                // The helper key is the file name, so backed-up data is routed to the same helper
                // on restore.
                addHelper(pf, spbh);
            }

            for (String f: backupFiles) {
                Logger.logInfo("BAH", "add file " + f);
                FileBackupHelper fbh = new FileBackupHelper(this, f);
                addHelper(f, fbh);
            }
        }
    }

    @Override
    public void onBackup(
            ParcelFileDescriptor oldState,
            BackupDataOutput data,
            ParcelFileDescriptor newState
    ) throws IOException {

        // prevent Tasker from writing this now !

        if (Settings.isBackupEnabled(this)) {
            Logger.logInfo("BAH", "onBackup presync");
            // Holds the Passive slot lock for the whole backup so the files are not rewritten
            // mid-read.
            synchronized (TaskerDataStore.locks[TaskerDataStore.DataSlot.Passive.ordinal()]) {
                Logger.logInfo("BAH", "onBackup");
                super.onBackup(oldState, data, newState);
            }
        }
    }

    @Override
    public void onRestore(
            BackupDataInput data,
            int appVersion,
            ParcelFileDescriptor newState
    ) throws IOException {

        // prevent Tasker from writing this now / simultaneous with restore

        Logger.logInfo("BAH", "onRestore version " + appVersion);

        // Same lock as onBackup, so a restore cannot overlap writes to the same data.
        synchronized (TaskerDataStore.locks[TaskerDataStore.DataSlot.Passive.ordinal()]) {
            Logger.logInfo("BAH", "onRestore in-sync");
            super.onRestore(data, appVersion, newState);
        }
    }

    public static void notifyDataChanged(Context context) {
        // Only signals that data changed; nothing is scheduled when the setting is off.
        if (Settings.isBackupEnabled(context)) {
            Logger.logInfo("BAH", "got data change announce");
            (new BackupManager(context)).dataChanged();
        }
    }

    public static int requestRestore(Context context, RestoreObserver observer) {
        Logger.logInfo("BAH", "got data restore");
        // Returns BackupManager's status code for the request unchanged.
        return (new BackupManager(context)).requestRestore(observer);
    }

}
