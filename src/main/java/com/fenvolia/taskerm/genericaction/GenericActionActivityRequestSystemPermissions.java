/*
 * Sends the user to the screen given by ManifestPermissions.getManagementIntent, then checks on
 * return whether write-settings permission is granted. The base result flow calls
 * checkResultSpecific. A still-missing grant becomes an error Result whose text PermissionMessage
 * supplies lazily. The action keeps no fields, so its parcel form is one non-zero marker.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.util.Result;

import kotlin.jvm.functions.Function0;

import net.ixletro.android.taskerm.ManifestPermissions;

public final class GenericActionActivityRequestSystemPermissions extends GenericActionActivityForResult {
    public static final Parcelable.Creator CREATOR = new SystemPermissionsCreator();

    public GenericActionActivityRequestSystemPermissions() {
        super("GenericActionActivityRequestSystemPermissions");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    protected Result checkResultSpecific(Activity activity, int i, int i2, Intent intent) {
        // Only the write-settings grant state decides the outcome here; the result code, request
        // code and intent are unused. The flag is negated, so an error is produced exactly when
        // the grant is absent.
        return getSimpleResultErrorIf(!ManifestPermissions.isWriteSettingsGranted(activity), (Function0) PermissionMessage.MESSAGE);
    }

    @Override
    public Single<Intent> getIntentToStartForResult(Activity activity) {
        Single<Intent> just = Single.just(ManifestPermissions.getManagementIntent(activity));
        return just;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(1);
    }

    public static final class SystemPermissionsCreator implements Parcelable.Creator {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return parcel.readInt() != 0 ? new GenericActionActivityRequestSystemPermissions() : null;
        }

        @Override
        public Object[] newArray(int i) {
            return new GenericActionActivityRequestSystemPermissions[i];
        }
    }
}
