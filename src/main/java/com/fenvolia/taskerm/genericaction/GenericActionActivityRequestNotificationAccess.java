/*
 * Sends the user to the notification-listener settings screen. When they come back,
 * NotificationListenerInterface.isEnabled() decides success or error. The settings Intent is
 * emitted at once in a Single. Instances hold no fields, so parceling writes only a marker int.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.NotificationListenerInterface;

public final class GenericActionActivityRequestNotificationAccess extends
        GenericActionActivityForResult {

    public GenericActionActivityRequestNotificationAccess() {
        super("GenericActionActivityRequestNotificationAccess");
    }

    public Single<Intent> getIntentToStartForResult(Activity context) {
        Single<Intent> single;
        single = Single.just(NotificationListenerInterface.getSettingsIntent());
        Intrinsics.checkNotNullExpressionValue((Object) single, "Single.just(Notification…face.getSettingsIntent())");
        return single;
    }

    @Override
    protected com.fenvolia.taskerm.util.Result checkResultSpecific(Activity activity, int requestCode, int resultCode, Intent data) {
        // Neither the result code nor the data counts; only whether the listener is enabled after
        // the return. NotificationAccessMessage supplies the error text.
        return this.getSimpleResultErrorIf(!NotificationListenerInterface.isEnabled(), NotificationAccessMessage.INSTANCE);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The marker 1 tells CREATOR that an instance was written; there are no fields to save.
        parcel.writeInt(1);
    }

    public static final Parcelable.Creator CREATOR = (Parcelable.Creator) (new Parcelable.Creator() {
        public GenericActionActivityRequestNotificationAccess createFromParcel(Parcel in) {
            Intrinsics.checkNotNullParameter(in, "in");
            // A marker of 1 gives a new instance; 0 gives null.
            return in.readInt() != 0 ? new GenericActionActivityRequestNotificationAccess() : (GenericActionActivityRequestNotificationAccess) null;
        }

        public GenericActionActivityRequestNotificationAccess[] newArray(int size) {
            return new GenericActionActivityRequestNotificationAccess[size];
        }
    });
}
