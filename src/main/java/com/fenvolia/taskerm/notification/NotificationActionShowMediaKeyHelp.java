/*
 * Defines a generic action that opens the media key permission dialog from an activity and
 * completes with success once the dialog emits. With no fields to save, its parcel holds only a
 * marker int of 1, and a nonzero marker is enough to rebuild it.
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

public final class NotificationActionShowMediaKeyHelp extends GenericActionActivity {
    public static final Parcelable.Creator CREATOR = new NotificationActionShowMediaKeyHelpCreator();

    public static final class NotificationActionShowMediaKeyHelpCreator implements Parcelable.Creator {
        public final NotificationActionShowMediaKeyHelp createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "in");
            // A zero marker gives null instead of an instance. This class's own writeToParcel
            // always writes 1.
            return parcel.readInt() != 0 ? new NotificationActionShowMediaKeyHelp() : null;
        }

        public final NotificationActionShowMediaKeyHelp[] newArray(int size) {
            return new NotificationActionShowMediaKeyHelp[size];
        }
    }

    /**
     * The context is cast to Activity and fails with ClassCastException if it is not one. The
     * dialog's emitted message is swapped for a SuccessResult, and an error from the dialog passes
     * through unchanged.
     */
    public Single<Result> execute$app_marketNoTrialRelease(ActivityGenericAction context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Single<Result> d = DialogFactory.showMediaKeyPermission((Activity) context).map((io.reactivex.functions.Function) NotificationActionShowMediaKeyHelpMapper.INSTANCE);
        Intrinsics.checkNotNullExpressionValue(d, "dialogMediaKeyPermission…{ SimpleResultSuccess() }");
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
