/*
 * Requests a set of runtime permissions through PermissionRequester and returns its Single of
 * Result unchanged. The permission names are the only state. They are kept in a final array and
 * written to and read from a Parcel as a string array.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.util.PermissionRequester;

import java.util.Arrays;

public final class GenericActionActivityRequestMissingPermissions extends GenericActionActivity {

    private final String[] permissions;

    public final String[] getPermissions() {
        return this.permissions;
    }

    public GenericActionActivityRequestMissingPermissions(String[] permissions) {
        super("GenericActionActivityRequestMissingPermissions");
        this.permissions = permissions;
    }

    @Override
    public Single<com.fenvolia.taskerm.util.Result> execute$app_marketNoTrialRelease(ActivityGenericAction context) {
        Activity activity = context;
        // The requester gets a copy of the array and the fixed request code 241, so it can't alter
        // the stored names. requestAllPermissions receives the same activity again.
        return (new PermissionRequester(activity, 241, Arrays.copyOf(this.permissions, this.permissions.length))).requestAllPermissions(context);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeStringArray(this.permissions);
    }

    public static final Parcelable.Creator CREATOR = (Parcelable.Creator) (new Parcelable.Creator() {
        public GenericActionActivityRequestMissingPermissions createFromParcel(Parcel in) {
            Intrinsics.checkNotNullParameter(in, "in");
            // createStringArray reads back the array that writeToParcel stored, in the same order.
            return new GenericActionActivityRequestMissingPermissions(in.createStringArray());
        }

        public GenericActionActivityRequestMissingPermissions[] newArray(int size) {
            return new GenericActionActivityRequestMissingPermissions[size];
        }
    });
}
