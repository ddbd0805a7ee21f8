/*
 * Defines a generic action that displays the read logs permission dialog from an activity and
 * finishes with success when the dialog emits. It holds no data, so parceling writes only a marker
 * int of 1, and unparceling a nonzero marker creates a new instance.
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

public final class NotificationActionShowReadLogsHelp extends GenericActionActivity {
    public static final Parcelable.Creator CREATOR = new NotificationActionShowReadLogsHelpCreator();

    public static final class NotificationActionShowReadLogsHelpCreator implements Parcelable.Creator {
        public final NotificationActionShowReadLogsHelp createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "in");
            // A marker of 0 yields null. writeToParcel in this class always writes 1.
            return parcel.readInt() != 0 ? new NotificationActionShowReadLogsHelp() : null;
        }

        public final NotificationActionShowReadLogsHelp[] newArray(int size) {
            return new NotificationActionShowReadLogsHelp[size];
        }
    }

    /**
     * The context has to be an Activity at run time for the cast. The emitted DialogMessage is
     * replaced by a SuccessResult, and failures of the dialog's Single reach the subscriber
     * through map unchanged.
     */
    public Single<Result> execute$app_marketNoTrialRelease(ActivityGenericAction context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Single<Result> d = DialogFactory.showReadLogsPermission((Activity) context).map((io.reactivex.functions.Function) NotificationActionShowReadLogsHelpMapper.INSTANCE);
        Intrinsics.checkNotNullExpressionValue(d, "dialogReadLogsPermission…{ SimpleResultSuccess() }");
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
