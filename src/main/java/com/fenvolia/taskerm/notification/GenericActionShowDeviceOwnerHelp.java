/*
 * Defines a generic action that, run from an activity, shows the device owner permission dialog
 * and reports success once the dialog emits. It holds no fields, so parceling writes only a marker
 * int of 1, and unparceling rebuilds a fresh instance from that marker.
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

public final class GenericActionShowDeviceOwnerHelp extends GenericActionActivity {
    public static final Parcelable.Creator CREATOR = new GenericActionShowDeviceOwnerHelpCreator();

    public static final class GenericActionShowDeviceOwnerHelpCreator implements Parcelable.Creator {
        public final GenericActionShowDeviceOwnerHelp createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "in");
            // A zero marker gives null instead of an instance. writeToParcel always writes 1, so a
            // round trip through writeToParcel always yields an instance.
            return parcel.readInt() != 0 ? new GenericActionShowDeviceOwnerHelp() : null;
        }

        public final GenericActionShowDeviceOwnerHelp[] newArray(int size) {
            return new GenericActionShowDeviceOwnerHelp[size];
        }
    }

    /**
     * The context is cast to Activity and must be one at run time. Any DialogMessage the dialog
     * emits is replaced by a SuccessResult, while an error from the dialog's Single passes through
     * map unchanged.
     */
    public Single<Result> execute$app_marketNoTrialRelease(ActivityGenericAction context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Single<Result> d = DialogFactory.showDeviceOwnerPermission((Activity) context).map((io.reactivex.functions.Function) GenericActionShowDeviceOwnerHelpMapper.INSTANCE);
        Intrinsics.checkNotNullExpressionValue(d, "dialogDeviceOwnerPermiss…{ SimpleResultSuccess() }");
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
