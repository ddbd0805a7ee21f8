/*
 * Service action that removes one key from BridgeStore and reports success; the key is its only
 * state and is parceled as a single string.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.app.Service;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.util.BridgeStore;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;

public final class GenericActionServiceClearBridgeItem extends GenericActionService {
    /**
     * Key passed to BridgeStore.remove; must be non-null.
     */
    private final String key;

    public GenericActionServiceClearBridgeItem(String key) {
        // The fixed id is overwritten with the Intent's EXTRA_ID when ActionRunner loads the
        // action.
        super("GenericActionServiceClearBridgeItem");
        Intrinsics.checkParameterIsNotNull(key, "key");
        this.key = key;
    }

    @Override
    public Single<Result> execute$app_marketNoTrialRelease(Service context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // An exception thrown here escapes execute directly; ActionRunner.run catches it and
        // reports failAction for the action id.
        BridgeStore.remove(key);
        Single<Result> single = Single.just(new SuccessResult());
        Intrinsics.checkExpressionValueIsNotNull(single, "Single.just(SimpleResultSuccess())");
        return single;
    }

    public final String getKey() {
        return key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        // Written and read as one string, so createFromParcel must read exactly one value.
        parcel.writeString(key);
    }

    public static final Parcelable.Creator CREATOR = new ClearBridgeItemCreator();

    public static final class ClearBridgeItemCreator implements Parcelable.Creator {
        @Override
        public final GenericActionServiceClearBridgeItem createFromParcel(Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            return new GenericActionServiceClearBridgeItem(in.readString());
        }

        @Override
        public final GenericActionServiceClearBridgeItem[] newArray(int size) {
            return new GenericActionServiceClearBridgeItem[size];
        }
    }
}
