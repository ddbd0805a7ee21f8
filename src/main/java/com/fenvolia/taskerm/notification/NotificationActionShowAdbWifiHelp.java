/*
 * Defines a generic action that shows the ADB over Wi-Fi permission dialog from an activity and
 * resolves to success once the dialog emits. It has no state, so its parcel form is a single
 * marker int of 1, and reading a nonzero marker back creates a new instance.
 */
package com.fenvolia.taskerm.notification;

import io.reactivex.Single;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.genericaction.ActivityGenericAction;
import com.fenvolia.taskerm.genericaction.GenericActionActivity;
import com.fenvolia.taskerm.util.Result;

public final class NotificationActionShowAdbWifiHelp extends GenericActionActivity {
    public static final Parcelable.Creator CREATOR = new NotificationActionShowAdbWifiHelpCreator();

    public static final class NotificationActionShowAdbWifiHelpCreator implements Parcelable.Creator {
        public final NotificationActionShowAdbWifiHelp createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "in");
            // A marker of 0 gives null. This class only ever writes 1.
            return parcel.readInt() != 0 ? new NotificationActionShowAdbWifiHelp() : null;
        }

        public final NotificationActionShowAdbWifiHelp[] newArray(int size) {
            return new NotificationActionShowAdbWifiHelp[size];
        }
    }

    /**
     * The cast requires the context to be an Activity at run time. The dialog's emitted message is
     * discarded in favour of a SuccessResult, and an error in the dialog's Single reaches the
     * subscriber unchanged.
     */
    public Single<Result> execute$app_marketNoTrialRelease(ActivityGenericAction context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Single<Result> d = DialogFactory.showAdbWifiPermission((Activity) context).map((io.reactivex.functions.Function) NotificationActionShowAdbWifiHelpMapper.INSTANCE);
        Intrinsics.checkNotNullExpressionValue(d, "dialogAdbWifiPermissions…{ SimpleResultSuccess() }");
        return d;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeInt(1);
    }
}
