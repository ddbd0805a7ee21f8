/*
 * Service action that writes one boolean preference and can cancel a notification. execute stores
 * value under prefKey through PreferenceUtils. It then cancels notificationIdToCancel via
 * TaskerNotification when that is non-null, and returns an already-completed success. The fields
 * are parceled in order as string, int, string, which the creator reads back in the same order.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.app.Service;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.notification.TaskerNotification;
import com.fenvolia.taskerm.preference.PreferenceUtils;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;

public final class GenericActionServiceSetBooleanPrefState extends GenericActionService {
    private final String prefKey;
    private final boolean value;
    /**
     * Nullable; when set, execute cancels this notification after the preference write.
     */
    private final String notificationIdToCancel;

    @Override
    public Single<Result> execute$app_marketNoTrialRelease(Service context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Service service = context;

        // The write comes first, so if it throws the notification is not cancelled and
        // ActionRunner reports the failure.
        PreferenceUtils.setBoolean(service, prefKey, value, PreferenceUtils.getPreferencesState(service));
        // A null id means there is no notification to cancel.
        if (notificationIdToCancel != null) {
            TaskerNotification.Companion.cancel(service, notificationIdToCancel);
        }

        Single<Result> single = Single.just(new SuccessResult());
        Intrinsics.checkExpressionValueIsNotNull(single, "Single.just(SimpleResultSuccess())");
        return single;
    }

    public GenericActionServiceSetBooleanPrefState(String prefKey, boolean value, String notificationIdToCancel) {
        super("GenericActionServiceSetBooleanPref");
        Intrinsics.checkParameterIsNotNull(prefKey, "prefKey");

        this.prefKey = prefKey;
        this.value = value;
        this.notificationIdToCancel = notificationIdToCancel;
    }

    // Default-argument constructor: when bit 4 is set there is no notification to cancel
    public GenericActionServiceSetBooleanPrefState(String prefKey, boolean value, String notificationIdToCancel, int defaultsMask, DefaultConstructorMarker marker) {
        // Only bit 4 is tested; any other bit leaves the arguments as passed.
        this(prefKey, value, (defaultsMask & 4) != 0 ? null : notificationIdToCancel);
    }

    public final String getNotificationIdToCancel() {
        return this.notificationIdToCancel;
    }

    public final String getPrefKey() {
        return this.prefKey;
    }

    public final boolean getValue() {
        return this.value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeString(this.prefKey);
        // The boolean travels as 1 or 0; createFromParcel treats any non-zero int as true.
        parcel.writeInt(this.value ? 1 : 0);
        parcel.writeString(this.notificationIdToCancel);
    }

    public static final Parcelable.Creator CREATOR = new SetBooleanPrefStateCreator();

    public static final class SetBooleanPrefStateCreator implements Parcelable.Creator {
        @Override
        public final GenericActionServiceSetBooleanPrefState createFromParcel(Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            // Reads prefKey, value, then notificationIdToCancel, mirroring writeToParcel; a null
            // third string restores the no-cancel case.
            return new GenericActionServiceSetBooleanPrefState(in.readString(), in.readInt() != 0, in.readString());
        }

        @Override
        public final GenericActionServiceSetBooleanPrefState[] newArray(int size) {
            return new GenericActionServiceSetBooleanPrefState[size];
        }
    }
}
