/*
 * Execution succeeds at once with the runner ActivityGenericAction itself as the GenericResult
 * payload, giving the caller a handle on the live activity. The instanceId is part of the id, so
 * different instanceIds give different ids. It is also the only value parcelled.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.Result;

public final class GenericActionActivityGetActivity extends GenericActionActivity {
    public static final Parcelable.Creator CREATOR = new ParcelCreator();
    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final GenericActionActivityGetActivity createFromParcel(Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "in");
            // Passing the read instanceId back to the constructor rebuilds the same id.
            return new GenericActionActivityGetActivity(parcel.readString());
        }

        @Override
        public final GenericActionActivityGetActivity[] newArray(int i) {
            return new GenericActionActivityGetActivity[i];
        }
    }
    private final String instanceId;

    public final String getInstanceId() {
        return this.instanceId;
    }

    public GenericActionActivityGetActivity(String instanceId) {
        super("GenericActionActivityGetActivity:" + instanceId);
        this.instanceId = instanceId;
    }

    @Override
    public Single<Result> execute$app_marketNoTrialRelease(ActivityGenericAction activityGenericAction) {
        Intrinsics.checkParameterIsNotNull(activityGenericAction, "context");
        // No intent is started; the result is ready as soon as execute is called.
        Single<Result> single = Single.just(new GenericResult(true, activityGenericAction, null));
        Intrinsics.checkExpressionValueIsNotNull(single, "Single.just(SimpleResult\u2026oad(true, context, null))");
        return single;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        // Must stay in step with createFromParcel, which reads one string.
        parcel.writeString(this.instanceId);
    }
}
