/*
 * Opens the system settings screen for one notification channel from the runner activity and, when
 * the user returns, checks the channel's enabled state. The channel belongs to packageName or,
 * when that is null, to the runner activity's own package. With a null expectedEnabledStatus any
 * return counts as success; otherwise success needs the live state to match. The id is a fixed
 * string, so all instances share it.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.notification.NotificationChannelHelper;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.SuccessResult;

public final class GenericActionActivityConfigureNotificationChannel extends GenericActionActivityForResult {
    public static final Parcelable.Creator CREATOR = new ParcelCreator();
    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final GenericActionActivityConfigureNotificationChannel createFromParcel(Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "in");
            // Reads in the order writeToParcel writes: channelId, a presence int, the enabled int
            // only when presence is nonzero, then packageName. For example, 1 then 0 gives
            // Boolean.FALSE, and a single 0 gives null.
            return new GenericActionActivityConfigureNotificationChannel(parcel.readString(), parcel.readInt() != 0 ? Boolean.valueOf(parcel.readInt() != 0) : null, parcel.readString());
        }

        @Override
        public final GenericActionActivityConfigureNotificationChannel[] newArray(int i) {
            return new GenericActionActivityConfigureNotificationChannel[i];
        }
    }
    private final String channelId;
    private final Boolean expectedEnabledStatus;
    private final String packageName;

    public final String getChannelId() {
        return this.channelId;
    }

    public final Boolean getExpectedEnabledStatus() {
        return this.expectedEnabledStatus;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public GenericActionActivityConfigureNotificationChannel(String channelId, Boolean expectedEnabledStatus, String packageName) {
        super("GenericActionActivityConfigureNotificationChannel");
        this.channelId = channelId;
        this.expectedEnabledStatus = expectedEnabledStatus;
        this.packageName = packageName;
    }

    /**
     * Default-argument bridge: bit 2 of defaults forces expectedEnabledStatus to null and bit 4
     * forces packageName to null. For example, defaults 6 (2|4) nulls both, as the one-argument
     * constructor does.
     */
    public GenericActionActivityConfigureNotificationChannel(String channelId, Boolean expectedEnabledStatus, String packageName, int defaults, DefaultConstructorMarker marker) {
        this(channelId, (defaults & 2) != 0 ? null : expectedEnabledStatus, (defaults & 4) != 0 ? null : packageName);
    }

    public GenericActionActivityConfigureNotificationChannel(String channelId) {
        this(channelId, null, null, 6, null);
    }

    public GenericActionActivityConfigureNotificationChannel(String channelId, Boolean expectedEnabledStatus) {
        this(channelId, expectedEnabledStatus, null, 4, null);
    }

    @Override
    public Single<Intent> getIntentToStartForResult(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "context");
        // Falls back to the runner activity's package when none was given.
        Single<Intent> single = Single.just(NotificationChannelHelper.createChannelSettingsIntent(this.packageName == null ? activity.getPackageName() : this.packageName, this.channelId));
        Intrinsics.checkExpressionValueIsNotNull(single, "Single.just(getConfigure\u2026.packageName, channelId))");
        return single;
    }

    @Override
    protected Result checkResultSpecific(Activity activity, int i, int i2, Intent intent) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // Never returns null, so onActivityResult decides from this value and ignores the activity
        // result code.
        Boolean expected = this.expectedEnabledStatus;
        if (expected == null) {
            return new SuccessResult();
        }
        boolean booleanValue = expected.booleanValue();
        // Compares the channel's state, as read at return time, with the expected flag.
        if (NotificationChannelHelper.isChannelEnabledById((Context) activity, this.channelId) == booleanValue) {
            return new SuccessResult();
        }
        return (Result) Results.errorMessage("Notification Channel doesn't have required state");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeString(this.channelId);
        Boolean expected = this.expectedEnabledStatus;
        // A presence int comes before the Boolean so that null can be told apart from false.
        if (expected != null) {
            parcel.writeInt(1);
            parcel.writeInt(expected.booleanValue() ? 1 : 0);
        } else {
            parcel.writeInt(0);
        }
        parcel.writeString(this.packageName);
    }
}
