/*
 * Concrete backup job that takes its scheduling conditions from a ChargingJobConfigurator and uses
 * the inherited upload unchanged. It holds no fields, so it is parcelled as a single marker int.
 */
package com.fenvolia.taskerm.backup;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.genericaction.ChargingJobConfigurator;
import com.fenvolia.taskerm.genericaction.JobInfoConfigurator;

public final class GenericActionBackupToGoogleDriveWhenConnectedAndCharging extends GenericActionBackupToGoogleDrive {
    public static final Parcelable.Creator CREATOR = new GenericActionBackupToGoogleDriveWhenConnectedAndCharging.Creator();

    public GenericActionBackupToGoogleDriveWhenConnectedAndCharging() {
        // The scheduling conditions come from ChargingJobConfigurator; the inherited execute
        // performs the upload.
        super((JobInfoConfigurator) (new ChargingJobConfigurator(false, 1, null)));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes 1 as a presence marker; there are no fields to store.
        parcel.writeInt(1);
    }

    public static final class Creator implements android.os.Parcelable.Creator {
        @Override
        public final GenericActionBackupToGoogleDriveWhenConnectedAndCharging createFromParcel(Parcel in) {
            GenericActionBackupToGoogleDriveWhenConnectedAndCharging action;
            // A 0 marker yields null, and any other value yields a fresh instance, since nothing
            // else was written.
            if (in.readInt() != 0) {
                action = new GenericActionBackupToGoogleDriveWhenConnectedAndCharging();
            } else {
                action = null;
            }

            return action;
        }

        @Override
        public final GenericActionBackupToGoogleDriveWhenConnectedAndCharging[] newArray(int size) {
            return new GenericActionBackupToGoogleDriveWhenConnectedAndCharging[size];
        }
    }
}
