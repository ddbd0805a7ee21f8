package com.fenvolia.taskerm.genericaction;

import a.a.l_2;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import b.f.b.k;

import net.ixletro.android.taskerm.NotificationListenerInterface;

/**
 * Opens the do-not-disturb settings screen. Success depends only on the listener state checked
 * afterwards, not on the activity's result code.
 */
public final class GenericActionActivityRequestDoNotDisturbAccess extends
        GenericActionActivityForResult {

    public GenericActionActivityRequestDoNotDisturbAccess() {
        super("GenericActionActivityRequestDoNotDisturbAccess");
    }

    public l_2<Intent> getIntentToStartForResult(Activity context) {
        l_2<Intent> single;
        single = l_2.a(NotificationListenerInterface.getSettingsIntentDoNotDisturb());
        k.a((Object) single, "Single.just(Notification…ingsIntentDoNotDisturb())");
        return single;
    }

    @Override
    protected com.fenvolia.taskerm.util.Result checkResultSpecific(Activity activity, int requestCode, int resultCode, Intent data) {
        // The check ignores resultCode and data, because the settings screen gives no meaningful
        // result. Backing out with access granted still counts as success.
        return this.getSimpleResultErrorIf(!NotificationListenerInterface.isEnabled(), DoNotDisturbMessage.INSTANCE);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This is a stateless marker; a zero would make the creator return null.
        parcel.writeInt(1);
    }

    public static final Parcelable.Creator CREATOR = (Parcelable.Creator) (new Parcelable.Creator() {
        public GenericActionActivityRequestDoNotDisturbAccess createFromParcel(Parcel in) {
            k.b(in, "in");
            return in.readInt() != 0 ? new GenericActionActivityRequestDoNotDisturbAccess() : (GenericActionActivityRequestDoNotDisturbAccess) null;
        }

        public GenericActionActivityRequestDoNotDisturbAccess[] newArray(int size) {
            return new GenericActionActivityRequestDoNotDisturbAccess[size];
        }
    });
}
