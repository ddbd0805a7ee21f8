/*
 * Runs an action that opens the system screen for adding the app as a device administrator and, on
 * return, checks whether admin is active. The result code and data are ignored. The negated check
 * and DeviceAdminMessage are handed to getSimpleResultErrorIf. A Parcel round trip carries only a
 * presence marker.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.util.Result;

import net.ixletro.android.taskerm.MyDeviceAdminReceiver;

public final class GenericActionActivityRequestDeviceAdmin extends GenericActionActivityForResult {
    public GenericActionActivityRequestDeviceAdmin() {
        super("GenericActionActivityRequestDeviceAdmin");
    }

    @Override
    public Single<Intent> getIntentToStartForResult(Activity context) {
        return Single.just(MyDeviceAdminReceiver.getAddAdminIntent(context));
    }

    @Override
    protected Result checkResultSpecific(Activity activity, int requestCode, int resultCode, Intent data) {
        // The condition is true when admin is not active. The check is made live at the moment the
        // result arrives.
        return getSimpleResultErrorIf(!MyDeviceAdminReceiver.isAdminActive(activity), DeviceAdminMessage.INSTANCE);
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            // The class has no fields, so a non-zero marker yields a new instance and zero yields
            // null.
            return in.readInt() != 0 ? new GenericActionActivityRequestDeviceAdmin() : null;
        }

        @Override
        public final Object[] newArray(int size) {
            return new GenericActionActivityRequestDeviceAdmin[size];
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes only the marker 1 that createFromParcel checks.
        parcel.writeInt(1);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
