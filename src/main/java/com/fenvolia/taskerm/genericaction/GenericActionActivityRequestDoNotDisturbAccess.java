/*
 * Sends the user to the system do-not-disturb settings screen. When they come back,
 * NotificationListenerInterface.isEnabled() decides success or error. The settings Intent is
 * wrapped in a Single that emits at once. Instances hold no fields, so parceling writes only a
 * marker int.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.NotificationListenerInterface;

public final class GenericActionActivityRequestDoNotDisturbAccess extends
        GenericActionActivityForResult {

    public GenericActionActivityRequestDoNotDisturbAccess() {
        super("GenericActionActivityRequestDoNotDisturbAccess");
    }

    public Single<Intent> getIntentToStartForResult(Activity context) {
        Single<Intent> single;
        single = Single.just(NotificationListenerInterface.getSettingsIntentDoNotDisturb());
        Intrinsics.checkNotNullExpressionValue((Object) single, "Single.just(Notification…ingsIntentDoNotDisturb())");
        return single;
    }

    @Override
    protected com.fenvolia.taskerm.util.Result checkResultSpecific(Activity activity, int requestCode, int resultCode, Intent data) {
        // The result code and data are ignored; only the enabled state after the return counts.
        // DoNotDisturbMessage is handed over as the source of the error text.
        return this.getSimpleResultErrorIf(!NotificationListenerInterface.isEnabled(), DoNotDisturbMessage.INSTANCE);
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
        public GenericActionActivityRequestDoNotDisturbAccess createFromParcel(Parcel in) {
            Intrinsics.checkNotNullParameter(in, "in");
            // A marker of 1, which writeToParcel always writes, gives a new instance; 0 would give
            // null.
            return in.readInt() != 0 ? new GenericActionActivityRequestDoNotDisturbAccess() : (GenericActionActivityRequestDoNotDisturbAccess) null;
        }

        public GenericActionActivityRequestDoNotDisturbAccess[] newArray(int size) {
            return new GenericActionActivityRequestDoNotDisturbAccess[size];
        }
    });
}
