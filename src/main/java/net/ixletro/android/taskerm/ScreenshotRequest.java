/*
 * Describes a one-shot screen capture that runs through the generic for-result host.
 * getIntentToStartForResult supplies the MediaProjection consent intent, and startForResult hands
 * the start to ScreenCapture.startCapture. Once consent is given, getResult turns the returned
 * data into one Bitmap result through ScreenCapture; a refusal yields the message from
 * getErrorOnResultNotOk. The request passes between components as a Parcelable that carries only
 * its id.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.projection.MediaProjectionManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.genericaction.GenericActionActivityForResult;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;

import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

/**
 * Take Screenshot's request, run in the generic action host activity: ScreenCapture asks the user's
 * consent and, once given, hands back one picture of the screen (the result's payload, a Bitmap).
 */
public final class ScreenshotRequest extends GenericActionActivityForResult {
    /**
     * Rebuilds a request from its id alone, because writeToParcel writes only that string; the two
     * must read and write the same fields in the same order.
     */
    public static final Parcelable.Creator<ScreenshotRequest> CREATOR = new Parcelable.Creator<ScreenshotRequest>() {
        @Override
        public ScreenshotRequest createFromParcel(Parcel parcel) {
            return new ScreenshotRequest(parcel.readString());
        }

        @Override
        public ScreenshotRequest[] newArray(int size) {
            return new ScreenshotRequest[size];
        }
    };

    /**
     * The public constructor always uses the class name as the id.
     */
    public ScreenshotRequest() {
        super("ScreenshotRequest");
    }

    private ScreenshotRequest(String id) {
        super(id);
    }

    @Override
    public String getErrorOnResultNotOk() {
        return "no consent to capture the screen";
    }

    @Override
    protected void startForResult(Activity activity) {
        ScreenCapture.startCapture(activity, 12);
    }

    @Override
    public Single<Intent> getIntentToStartForResult(Activity activity) {
        // The consent intent is ready at once, so it is wrapped in Single.just to fit the host's
        // asynchronous signature.
        return Single.just(((MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent());
    }

    /** Runs on the host (the context) once consent is given; the picture comes from the first frame. */
    @Override
    public Single<Result> getResult(Context context, Intent data) {
        // The SingleSubject links ScreenCapture's callback to the returned Single; a SingleSubject
        // keeps only its first onSuccess, so subscribers get exactly one picture or one error.
        SingleSubject<Result> picture = SingleSubject.create();
        // The context is cast to Activity, so getResult must be called with the host activity;
        // RESULT_OK is passed because getResult handles only a result that carried consent.
        ScreenCapture.deliverCapture((Activity) context, Activity.RESULT_OK, data, 0, 0, new ScreenCapture.CaptureCallback() {
            @Override
            public void onFailure() {
                // A failure still completes the Single successfully, with an error Result, so
                // subscribers see a message rather than an Rx error.
                picture.onSuccess(Results.errorMessage("no screen capture"));
            }

            @Override
            public void onCapture(Bitmap bitmap) {
                picture.onSuccess(Results.success(bitmap));
            }
        });
        return picture;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only the id goes into the parcel, which matches what CREATOR reads back.
        parcel.writeString(getId$app_marketNoTrialRelease());
    }
}
