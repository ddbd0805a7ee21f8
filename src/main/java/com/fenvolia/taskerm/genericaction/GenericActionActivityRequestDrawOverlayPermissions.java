/*
 * Opens the overlay-management settings screen. When the user returns, PermissionRequester checks
 * whether all overlay permissions are now granted. The Intent comes from ManifestPermissions and
 * is emitted at once in a Single. Instances hold no state, so parceling writes only a marker int.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.util.PermissionRequester;

import net.ixletro.android.taskerm.ManifestPermissions;

public final class GenericActionActivityRequestDrawOverlayPermissions extends
        GenericActionActivityForResult {

    public GenericActionActivityRequestDrawOverlayPermissions() {
        super("GenericActionActivityRequestDrawOverlayPermissions");
    }

    public Single<Intent> getIntentToStartForResult(Activity context) {
        Single<Intent> single;
        single = Single.just(ManifestPermissions.getOverlayManagementIntent(context));
        Intrinsics.checkNotNullExpressionValue((Object) single, "Single.just(ManifestPerm…anagementIntent(context))");
        return single;
    }

    @Override
    protected com.fenvolia.taskerm.util.Result checkResultSpecific(Activity activity, int requestCode, int resultCode, Intent data) {
        // The result code and returned data are not used. The permissions are queried again, so
        // the check also succeeds if they were granted some other way. OverlayPermissionMessage
        // supplies the error text.
        return this.getSimpleResultErrorIf(!PermissionRequester.forOverlayPermissions(activity).isAllGranted(), OverlayPermissionMessage.INSTANCE);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(1);
    }

    public static final Parcelable.Creator CREATOR = (Parcelable.Creator) (new Parcelable.Creator() {
        public GenericActionActivityRequestDrawOverlayPermissions createFromParcel(Parcel in) {
            Intrinsics.checkNotNullParameter(in, "in");
            // A marker of 1, the only value writeToParcel writes, gives a new instance; 0 gives
            // null.
            return in.readInt() != 0 ? new GenericActionActivityRequestDrawOverlayPermissions() : (GenericActionActivityRequestDrawOverlayPermissions) null;
        }

        public GenericActionActivityRequestDrawOverlayPermissions[] newArray(int size) {
            return new GenericActionActivityRequestDrawOverlayPermissions[size];
        }
    });
}
