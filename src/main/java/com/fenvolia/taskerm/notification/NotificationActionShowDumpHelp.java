package com.fenvolia.taskerm.notification;

import a.a.l_2;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import b.f.b.k;

import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.genericaction.ActivityGenericAction;
import com.fenvolia.taskerm.genericaction.GenericActionActivity;
import com.fenvolia.taskerm.util.Result;

public final class NotificationActionShowDumpHelp extends GenericActionActivity {
    public static final Parcelable.Creator CREATOR = new NotificationActionShowDumpHelpCreator();

    public static final class NotificationActionShowDumpHelpCreator implements Parcelable.Creator {
        public final NotificationActionShowDumpHelp createFromParcel(Parcel parcel) {
            k.b(parcel, "in");
            // A zero marker deserializes to null; writeToParcel always writes 1.
            return parcel.readInt() != 0 ? new NotificationActionShowDumpHelp() : null;
        }

        public final NotificationActionShowDumpHelp[] newArray(int size) {
            return new NotificationActionShowDumpHelp[size];
        }
    }

    public l_2<Result> execute$app_marketNoTrialRelease(ActivityGenericAction context) {
        k.b(context, "context");
        // Any dialog outcome becomes a success result, so dismissing the dialog does not fail the
        // action.
        l_2<Result> d = DialogFactory.showDumpPermission((Activity) context).b((a.a.d.f) NotificationActionShowDumpHelpMapper.INSTANCE);
        k.a(d, "dialogDumpPermissions(co…{ SimpleResultSuccess() }");
        return d;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        k.b(parcel, "parcel");
        // This single marker int is the whole parcel, because the action carries no fields of its
        // own.
        parcel.writeInt(1);
    }
}
