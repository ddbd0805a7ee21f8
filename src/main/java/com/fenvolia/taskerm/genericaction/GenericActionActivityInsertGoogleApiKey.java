/*
 * Runs an action that asks the user for a Google API key in an OK/Cancel dialog, prefilled with
 * the key already stored, and saves the answer through DialogResultMapper. A companion factory
 * builds the notification that prompts for the key. The class holds no fields, so a Parcel round
 * trip carries only a presence marker.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.notification.InsertGoogleApiKeyNotificationAction;
import com.fenvolia.taskerm.notification.NotificationActionBase;
import com.fenvolia.taskerm.notification.SealedNotification;
import com.fenvolia.taskerm.notification.NotificationWithId;
import com.fenvolia.taskerm.notification.TaskerNotification;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.TaskerPrefsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;

import net.ixletro.android.taskerm.R;

public final class GenericActionActivityInsertGoogleApiKey extends GenericActionActivity {
    public GenericActionActivityInsertGoogleApiKey() {
        super("GenericActionActivityInsertGoogleApiKey");
    }

    @Override
    public Single<Result> execute$app_marketNoTrialRelease(ActivityGenericAction context) {
        // The dialog opens with the stored key as its initial text. Then map turns the OK/Cancel
        // answer into the action's result and stores the key when the user taps OK.
        Single single = DialogFactory.showOkCancelDialog(context, R.string.dc_insert_your_google_api_key_check_help, null, -1,
                true, TaskerPrefsKt.getAccessKey(context)).map(new DialogResultMapper(context));
        return single;
    }

    public static final NotificationInfoFactory Companion = new NotificationInfoFactory(null);

    public static final class NotificationInfoFactory {
        /**
         * Builds the notification for an action that needs a key. It has a localized title and
         * text, a hardware-security icon, the tag "googleapikey" and an
         * InsertGoogleApiKeyNotificationAction as its action.
         */
        public final TaskerNotification createNotificationInfo(Context context) {
            String title = context.getString(R.string.dt_google_api_key);
            String text = context.getString(R.string.dc_action_needs_google_api_key_click_notification);
            NotificationActionBase action = new InsertGoogleApiKeyNotificationAction(context);
            SealedNotification icon = new NotificationWithId(R.drawable.mw_hardware_security);
            // The trailing mask and marker make the omitted parameters take their default values
            return new TaskerNotification(context, title, text, null, null, null, false, icon, null, "googleapikey", null, 0, 0L, action,
                    false, false, null, null, null, null, 1039736, null);
        }

        private NotificationInfoFactory() {
        }

        public NotificationInfoFactory(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Static entry point that delegates to the companion factory.
     */
    public static final TaskerNotification getNotificationInfo(Context context) {
        return Companion.createNotificationInfo(context);
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            // Reads back the marker written by writeToParcel. A non-zero value yields a fresh
            // instance, because there are no fields to restore, and zero yields null.
            return in.readInt() != 0 ? new GenericActionActivityInsertGoogleApiKey() : null;
        }

        @Override
        public final Object[] newArray(int size) {
            return new GenericActionActivityInsertGoogleApiKey[size];
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes only the marker 1 that createFromParcel checks.
        parcel.writeInt(1);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
