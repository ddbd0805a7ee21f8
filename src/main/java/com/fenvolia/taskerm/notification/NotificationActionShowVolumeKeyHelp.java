/*
 * Defines a generic action that shows the volume long-press permission dialog from an activity and
 * completes with success once the dialog emits. Having no state, it parcels as one marker int of
 * 1, and the creator makes a fresh instance from any nonzero marker.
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

public final class NotificationActionShowVolumeKeyHelp extends GenericActionActivity {
    public static final Parcelable.Creator CREATOR = new NotificationActionShowVolumeKeyHelpCreator();

    public static final class NotificationActionShowVolumeKeyHelpCreator implements Parcelable.Creator {
        public final NotificationActionShowVolumeKeyHelp createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "in");
            // A marker of 0 gives null instead of an instance. This class only writes 1.
            return parcel.readInt() != 0 ? new NotificationActionShowVolumeKeyHelp() : null;
        }

        public final NotificationActionShowVolumeKeyHelp[] newArray(int size) {
            return new NotificationActionShowVolumeKeyHelp[size];
        }
    }

    /**
     * The context is cast to Activity and must be one at run time. The volume long-press dialog's
     * emitted message is discarded for a SuccessResult, and the dialog's errors pass through map
     * unchanged.
     */
    public Single<Result> execute$app_marketNoTrialRelease(ActivityGenericAction context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Single<Result> d = DialogFactory.showVolumeLongPressPermission((Activity) context).map((io.reactivex.functions.Function) NotificationActionShowVolumeKeyHelpMapper.INSTANCE);
        Intrinsics.checkNotNullExpressionValue(d, "dialogVolumeLongPressPer…{ SimpleResultSuccess() }");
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
