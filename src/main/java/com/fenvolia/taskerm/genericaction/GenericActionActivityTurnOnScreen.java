/*
 * Wakes the screen from an activity-hosted generic action and waits for it to come on. If
 * ScreenState already reports the screen on, execute returns success at once. Otherwise, on
 * Android 8.1 and later it asks the activity to turn the screen on, and on every version it then
 * blocks for blockMs or 500 ms before returning success. getWindowFlags also supplies flags for
 * the hosting window. The optional blockMs is the only field and is parcelled behind a presence
 * marker.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.annotation.TargetApi;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.util.AndroidVersions;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.ScreenState;

@TargetApi(27)
public final class GenericActionActivityTurnOnScreen extends GenericActionActivity {
    public static final Parcelable.Creator CREATOR = new TurnOnScreenCreator();
    /**
     * Milliseconds to block after asking for screen-on; null selects the 500 ms default.
     */
    private final Integer blockMs;

    public GenericActionActivityTurnOnScreen(Integer num) {
        super("GenericActionActivityTurnOnScreen");
        this.blockMs = num;
    }

    public final Integer getBlockMs() {
        return this.blockMs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Single<Result> execute$app_marketNoTrialRelease(ActivityGenericAction activityGenericAction) throws InterruptedException {
        if (new ScreenState(activityGenericAction).isScreenOn()) {
            Single<Result> just = Single.just(Results.success((Object) null));
            return just;
        }
        if (AndroidVersions.helper.isOreoMr1OrLater()) {
            // Activity.setTurnScreenOn exists only from API 27, hence the version guard; older
            // versions get only the sleep here.
            activityGenericAction.setTurnScreenOn(true);
        }
        Integer num = this.blockMs;
        // For example, blockMs 1200 sleeps 1.2 s and null sleeps 500 ms. An interrupt surfaces as
        // the declared InterruptedException, and a negative value makes Thread.sleep throw
        // IllegalArgumentException.
        Thread.sleep(num != null ? (long) num.intValue() : 500);
        Single<Result> just2 = Single.just(Results.success((Object) null));
        return just2;
    }

    // show when locked, turn screen on
    @Override
    public Integer[] getWindowFlags() {
        return new Integer[]{524288, 2097152};
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Integer num = this.blockMs;
        int intValue;
        // Null is written as a lone 0 that doubles as the presence marker, and a value is written
        // as 1 followed by the number (750 becomes 1, 750). The creator reads a second int only
        // after a non-zero marker, so both layouts round-trip.
        if (num != null) {
            parcel.writeInt(1);
            intValue = num.intValue();
        } else {
            intValue = 0;
        }
        parcel.writeInt(intValue);
    }

    public static final class TurnOnScreenCreator implements Parcelable.Creator {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new GenericActionActivityTurnOnScreen(parcel.readInt() != 0 ? Integer.valueOf(parcel.readInt()) : null);
        }

        @Override
        public Object[] newArray(int i) {
            return new GenericActionActivityTurnOnScreen[i];
        }
    }
}
