/*
 * Obtains a MediaProjection for screen capture through a start-for-result round trip.
 * getIntentToStartForResult builds the system screen-capture consent intent from the
 * MediaProjectionManager. Once the activity returns, getResult turns the returned intent into a
 * MediaProjection wrapped in a success Result. A missing manager, intent or projection becomes an
 * error rather than a thrown exception, and an ApiException is wrapped in a ThrowableErrorInfo.
 * The action holds no fields, so parcelling writes only a non-zero marker.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.ThrowableErrorInfo;

public final class GenericActionActivityRequestScreenCapture extends GenericActionActivityForResult {
    public static final Parcelable.Creator CREATOR = new ScreenCaptureCreator();

    public GenericActionActivityRequestScreenCapture() {
        super("GenericActionActivityRequestScreenCapture");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Single<Intent> getIntentToStartForResult(Activity activity) {
        // A null manager, or a null intent from it, falls through to the error Single below, so
        // the caller receives onError instead of a value.
        MediaProjectionManager mediaProjectionManager = ContextUtils.getMediaProjectionManager(activity);
        if (mediaProjectionManager != null) {
            Intent createScreenCaptureIntent = mediaProjectionManager.createScreenCaptureIntent();
            if (createScreenCaptureIntent != null) {
                Single<Intent> just = Single.just(createScreenCaptureIntent);
                if (just != null) {
                    return just;
                }
            }
        }
        Single<Intent> error = Single.error(new RuntimeException("Couldn't get projection manager"));
        return error;
    }

    @Override
    public Single<Result> getResult(Context context, Intent intent) {
        try {
            // keeps the checked catch below valid
            if (false) {
                throw (com.google.android.gms.common.api.ApiException) null;
            }
            MediaProjectionManager mediaProjectionManager = ContextUtils.getMediaProjectionManager(context);
            if (mediaProjectionManager != null) {
                // The result code passed here is -1, the value of Activity.RESULT_OK. The code the
                // activity actually returned is not passed in at this point.
                MediaProjection mediaProjection = mediaProjectionManager.getMediaProjection(-1, intent);
                if (mediaProjection != null) {
                    Single<Result> just2 = Single.just(Results.success(mediaProjection));
                    return just2;
                }
            }
            // A missing manager and a null projection both end here, so the two cases share one
            // message and cannot be told apart by the caller.
            Single<Result> just3 = Single.just(Results.errorMessage("Couldn't get media projection"));
            return just3;
        } catch (com.google.android.gms.common.api.ApiException e2) {
            Single<Result> just4 = Single.just(Results.error(new ThrowableErrorInfo(e2)));
            return just4;
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(1);
    }

    public static final class ScreenCaptureCreator implements Parcelable.Creator {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return parcel.readInt() != 0 ? new GenericActionActivityRequestScreenCapture() : null;
        }

        @Override
        public Object[] newArray(int i) {
            return new GenericActionActivityRequestScreenCapture[i];
        }
    }
}
