/*
 * Requests root access from an activity-hosted generic action and reports the answer as a Result.
 * StartupInit.rootObservable yields a Boolean, and RootResultMapper turns it into either a success
 * or a "No root access" error. An error raised by that stream becomes a MessageError through
 * RootErrorMapper. The action holds no fields, so its parcel form is a single non-zero marker that
 * the creator checks.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.util.Result;

import net.ixletro.android.taskerm.StartupInit;

public final class GenericActionActivityRequestRoot extends GenericActionActivity {
    public static final Parcelable.Creator CREATOR = new RequestRootCreator();

    public GenericActionActivityRequestRoot() {
        super("GenericActionActivityRequestRootAccess");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Single<Result> execute$app_marketNoTrialRelease(ActivityGenericAction activityGenericAction) {
        // An error from the root stream is not passed on as a failure: onErrorResumeNext replaces
        // it with a successful Single carrying a MessageError.
        Single<Result> onErrorResumeNext = StartupInit.rootObservable(activityGenericAction, true).map(RootResultMapper.ROOT_RESULT_MAPPER).onErrorResumeNext((Function) RootErrorMapper.ERROR_MAPPER);
        return onErrorResumeNext;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(1);
    }

    public static final class RequestRootCreator implements Parcelable.Creator {
        @Override
        public Object createFromParcel(Parcel parcel) {
            // A zero marker yields null instead of an instance; writeToParcel writes 1, so this
            // class's own output always reads back as an object.
            return parcel.readInt() != 0 ? new GenericActionActivityRequestRoot() : null;
        }

        @Override
        public Object[] newArray(int i) {
            return new GenericActionActivityRequestRoot[i];
        }
    }
}
