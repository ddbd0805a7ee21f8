/*
 * Defines a generic action that shows the secure settings permission grant dialog from an activity
 * and resolves to success once the dialog emits. The class carries no fields, so its parcel form
 * is a single marker int of 1, and the creator rebuilds a fresh instance whenever that marker is
 * nonzero.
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

public final class NotificationActionShowSecureSettingsHelp extends GenericActionActivity {
    public static final Parcelable.Creator CREATOR = new NotificationActionShowSecureSettingsHelpCreator();

    public static final class NotificationActionShowSecureSettingsHelpCreator implements Parcelable.Creator {
        public final NotificationActionShowSecureSettingsHelp createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "in");
            // A zero marker gives null rather than an instance. writeToParcel always writes 1, so
            // instances written by this class always come back as instances.
            return parcel.readInt() != 0 ? new NotificationActionShowSecureSettingsHelp() : null;
        }

        public final NotificationActionShowSecureSettingsHelp[] newArray(int size) {
            return new NotificationActionShowSecureSettingsHelp[size];
        }
    }

    /**
     * The context must be an Activity at run time, or the cast throws ClassCastException. An error
     * from the dialog's Single is not mapped and reaches the subscriber unchanged.
     */
    public Single<Result> execute$app_marketNoTrialRelease(ActivityGenericAction context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Every argument but the activity takes its default, the secure settings grant dialog. Any
        // outcome maps to success.
        Single<Result> d = DialogFactory.showPermissionGrantDialog((Activity) context).map((io.reactivex.functions.Function) NotificationActionShowSecureSettingsHelpMapper.INSTANCE);
        Intrinsics.checkNotNullExpressionValue(d, "dialogSecureSettingsPerm…{ SimpleResultSuccess() }");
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
