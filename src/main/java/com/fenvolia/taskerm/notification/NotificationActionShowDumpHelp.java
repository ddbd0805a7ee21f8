/*
 * Defines a generic action that shows the dump permission dialog from an activity and resolves to
 * success when the dialog emits. Because it stores nothing, writing it to a parcel puts down only
 * a marker int of 1, from which the creator makes a new instance.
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

public final class NotificationActionShowDumpHelp extends GenericActionActivity {
    public static final Parcelable.Creator CREATOR = new NotificationActionShowDumpHelpCreator();

    public static final class NotificationActionShowDumpHelpCreator implements Parcelable.Creator {
        public final NotificationActionShowDumpHelp createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "in");
            // A marker of 0 produces null rather than an instance. writeToParcel never writes 0.
            return parcel.readInt() != 0 ? new NotificationActionShowDumpHelp() : null;
        }

        public final NotificationActionShowDumpHelp[] newArray(int size) {
            return new NotificationActionShowDumpHelp[size];
        }
    }

    /**
     * The context must be an Activity at run time for the cast to succeed. The emitted
     * DialogMessage becomes a SuccessResult, and errors from the dialog's Single flow through map
     * unchanged.
     */
    public Single<Result> execute$app_marketNoTrialRelease(ActivityGenericAction context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Single<Result> d = DialogFactory.showDumpPermission((Activity) context).map((io.reactivex.functions.Function) NotificationActionShowDumpHelpMapper.INSTANCE);
        Intrinsics.checkNotNullExpressionValue(d, "dialogDumpPermissions(co…{ SimpleResultSuccess() }");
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
