/*
 * Asks the user to link a companion device through the system association flow on API 26 and
 * later. execute runs blocking steps in a fixed order: a confirm dialog, a progress dialog around
 * the inherited result flow, and then an outcome dialog, before it wraps the result in a Single.
 * getIntentSenderToStartForResult supplies the system IntentSender through AssociationSubscriber.
 * checkResultSpecific turns the returned Intent into either a success carrying the device or an
 * error. The class declares no fields, so parceling writes only a marker int.
 */
package com.fenvolia.taskerm.genericaction;

import com.fenvolia.taskerm.util.SdkLevel;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;

import android.annotation.TargetApi;
import android.app.Activity;
import android.companion.CompanionDeviceManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.dialog.ProgressDialogController;
import com.fenvolia.taskerm.util.AndroidVersions;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.TaskerExtensions;

import net.ixletro.android.taskerm.R;

import java.util.concurrent.TimeUnit;

@TargetApi(26)
public final class GenericActionActivityRequestDeviceAssociation extends
        GenericActionActivityIntentSenderForResult {

    public GenericActionActivityRequestDeviceAssociation() {
        super("GenericActionActivityRequestDeviceAssociation");
    }

    @Override
    public Single<com.fenvolia.taskerm.util.Result> execute$app_marketNoTrialRelease(ActivityGenericAction context) {
        // CompanionDeviceManager exists only from Oreo on, so older devices get a success with a
        // null value and no dialog.
        if (SdkLevel.isPreOreo()) {
            Single<com.fenvolia.taskerm.util.Result> single = Single.just(Results.success(null));
            Intrinsics.checkNotNullExpressionValue((Object) single, "Single.just(SimpleResultSuccess(null))");
            return single;
        }

        Activity activity = context;
        Context localContext = context;
        // The blockingGet() call blocks until the user answers the confirmation dialog, so execute must not
        // run on the main thread.
        DialogMessage dialogResult = (DialogMessage) DialogFactory.showOkCancelDialog(activity,
                R.string.dc_associate_device_title, TaskerExtensions.getFormattedString(R.string.dc_associate_device_text, localContext, new Object[]{ContextUtils.getAppName(localContext)})).blockingGet();
        // Any answer other than OK ends the action with an error before any system screen opens.
        if (!dialogResult.isOk()) {
            Single<com.fenvolia.taskerm.util.Result> single = Single.just(Results.errorMessage("Use cancelled device association"));
            Intrinsics.checkNotNullExpressionValue((Object) single, "Single.just(SimpleResult…led device association\"))");
            return single;
        }

        // The progress dialog is shown just before the blocking inherited flow and dismissed right
        // after it, so it covers that whole wait whether the result is success or error.
        ProgressDialogController controller = ProgressDialogController.Companion.create$default(ProgressDialogController.Companion, localContext, R.string.dc_associate_device_title, false, 4, null);
        com.fenvolia.taskerm.util.Result result = (com.fenvolia.taskerm.util.Result) super.execute$app_marketNoTrialRelease(context).blockingGet();
        ProgressDialogController.dismissWith$default(controller, null, 1, null);
        int messageRes;
        // An error result picks the not-associated text. A success first stores the associated
        // device through ContextUtils and then picks the associated text.
        if (!result.isSuccess()) {
            messageRes = R.string.dc_not_associated_device;
        } else {
            ContextUtils.setAssociatedDevice(localContext, ContextUtils.getAssociatedDevice(localContext));
            messageRes = R.string.dc_associated_device;
        }
        // Blocks until the user closes the outcome dialog. The inherited flow's result is returned
        // unchanged either way, so callers still see the real error.
        DialogFactory.showOkResDialog(activity, R.string.dc_associate_device_title, messageRes).blockingGet();
        Single<com.fenvolia.taskerm.util.Result> single = Single.just(result);
        Intrinsics.checkNotNullExpressionValue((Object) single, "Single.just(result)");
        return single;
    }

    @Override
    public Single<IntentSender> getIntentSenderToStartForResult(Activity context) {
        // ContextUtils can yield null here; that case becomes an error Single rather than a crash.
        CompanionDeviceManager manager = ContextUtils.getCompanionDeviceManager(context);
        if (manager != null) {
            // If neither callback method fires within 20 seconds, timeout ends the Single with a
            // TimeoutException.
            Single<IntentSender> single = Single.create((SingleOnSubscribe) new AssociationSubscriber(manager)).timeout(20L, TimeUnit.SECONDS);
            Intrinsics.checkNotNullExpressionValue((Object) single, "Single.create<IntentSend…out(20, TimeUnit.SECONDS)");
            return single;
        } else {
            Single<IntentSender> single = Single.error((Throwable) new RuntimeException("Could not get Companion Device Manager"));
            Intrinsics.checkNotNullExpressionValue((Object) single, "Single.error(RuntimeExce…mpanion Device Manager\"))");
            return single;
        }
    }

    @Override
    protected com.fenvolia.taskerm.util.Result checkResultSpecific(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only the data Intent decides the outcome. No Intent or no extras gives "No result from
        // association". Extras without EXTRA_DEVICE give "No device associated". Any device object
        // found is returned as the success value.
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                Object deviceAssociation = extras.get(CompanionDeviceManager.EXTRA_DEVICE);
                if (deviceAssociation != null) {
                    return Results.success(deviceAssociation);
                }
                return new MessageError("No device associated");
            }
        }
        return new MessageError("No result from association");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // There are no fields to save; the int only tells CREATOR that an instance was written.
        parcel.writeInt(1);
    }

    /**
     * The marker 1 written above gives a new instance; 0 gives null.
     */
    public static final Parcelable.Creator CREATOR = (Parcelable.Creator) (new Parcelable.Creator() {
        public GenericActionActivityRequestDeviceAssociation createFromParcel(Parcel in) {
            Intrinsics.checkNotNullParameter(in, "in");
            return in.readInt() != 0 ? new GenericActionActivityRequestDeviceAssociation() : (GenericActionActivityRequestDeviceAssociation) null;
        }

        public GenericActionActivityRequestDeviceAssociation[] newArray(int size) {
            return new GenericActionActivityRequestDeviceAssociation[size];
        }
    });
}
