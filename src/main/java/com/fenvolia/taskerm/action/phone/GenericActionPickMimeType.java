/*
 * Wraps the app MIME type picker as a parcelable generic dialog action, so it can be rebuilt from
 * a Parcel and shown later for a given contact name. showDialog runs ContactPicker.pickMimeType
 * and wraps the picked MIME type in a GenericResult.
 */
package com.fenvolia.taskerm.action.phone;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.genericaction.GenericActionDialog;
import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.ThrowableErrorInfo;

import io.reactivex.Single;
import io.reactivex.functions.Function;

public final class GenericActionPickMimeType extends GenericActionDialog {
    public static final Parcelable.Creator CREATOR = new PickMimeTypeCreator();
    private final String contactName;

    public GenericActionPickMimeType(String contactName) {
        // The string passed to the base class is fixed here, so only the contact name needs
        // parcelling.
        super("GenericActionPickContact");
        this.contactName = contactName;
    }

    public final String getContactName() {
        return this.contactName;
    }

    @Override
    public Single<Result> showDialog(Activity activity, int i) {
        // Picker errors, such as no app selected or denied permissions, pass through map unchanged
        // and fail the returned Single.
        Single b = ContactPicker.pickMimeType(activity, this.contactName).map(MimeTypeWrapper.instance);
        return b;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only the contact name is written, and createFromParcel reads that one string back, so
        // both must keep the same fields in the same order.
        parcel.writeString(contactName);
    }

    public static final class PickMimeTypeCreator implements Parcelable.Creator<GenericActionPickMimeType> {
        @Override
        public final GenericActionPickMimeType createFromParcel(Parcel in) {
            return new GenericActionPickMimeType(in.readString());
        }

        @Override
        public final GenericActionPickMimeType[] newArray(int i) {
            return new GenericActionPickMimeType[i];
        }
    }

    private static final class MimeTypeWrapper implements Function<String, GenericResult<String, ThrowableErrorInfo>> {
        public static final MimeTypeWrapper instance = new MimeTypeWrapper();

        MimeTypeWrapper() {
        }

        public final GenericResult<String, ThrowableErrorInfo> wrapMimeType(String it) {
            // Wraps the picked MIME type, with a true flag, in a GenericResult.
            return new GenericResult<>(true, it, null, 4, null);
        }

        @Override
        public GenericResult<String, ThrowableErrorInfo> apply(String it) {
            return wrapMimeType(it);
        }
    }
}
