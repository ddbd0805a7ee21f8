/*
 * Runs an action that opens the system usage-access settings screen and, when the user comes back,
 * checks whether the app has usage stats access. The result code and data are ignored. The negated
 * access check and AppUsageStatsAccessMessage are handed to getSimpleResultErrorIf. A Parcel round
 * trip carries only a presence marker.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.util.Result;

import net.ixletro.android.taskerm.ManifestPermissions;
import net.ixletro.android.taskerm.UsageStatsHelper;

public final class GenericActionActivityRequestAppUsageStatsAccess extends GenericActionActivityForResult {
    public GenericActionActivityRequestAppUsageStatsAccess() {
        super("GenericActionActivityRequestAppUsageStatsAccess");
    }

    @Override
    public Single<Intent> getIntentToStartForResult(Activity context) {
        return Single.just(ManifestPermissions.getUsageManagementIntent(context));
    }

    @Override
    protected Result checkResultSpecific(Activity activity, int requestCode, int resultCode, Intent data) {
        // The condition is true when usage access is still missing. The check is made live at the
        // moment the result arrives.
        return getSimpleResultErrorIf(!UsageStatsHelper.hasUsageAccess(activity), AppUsageStatsAccessMessage.INSTANCE);
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            // The class has no fields, so a non-zero marker yields a new instance and zero yields
            // null.
            return in.readInt() != 0 ? new GenericActionActivityRequestAppUsageStatsAccess() : null;
        }

        @Override
        public final Object[] newArray(int size) {
            return new GenericActionActivityRequestAppUsageStatsAccess[size];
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
