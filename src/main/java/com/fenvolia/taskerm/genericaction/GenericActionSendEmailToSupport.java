/*
 * Service action that passes a title and body to ContextUtils.sendEmail and then reports success.
 * Its id is a fresh UUID from the GenericActionService default constructor. The two strings are
 * parceled title first, then text, matching the order the creator reads them back.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.app.Service;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;

public final class GenericActionSendEmailToSupport extends GenericActionService {
    private final String title;
    private final String text;

    public GenericActionSendEmailToSupport(String title, String text) {
        // Mask 1 selects the default id, so the null is ignored and a random UUID is used.
        super(null, 1, null);
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(text, "text");

        this.title = title;
        this.text = text;
    }

    public final String getText() {
        return this.text;
    }

    public final String getTitle() {
        return this.title;
    }

    @Override
    public Single<Result> execute$app_marketNoTrialRelease(Service context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        ContextUtils.sendEmail((Context) context, this.title, this.text);
        // Success is reported as soon as sendEmail returns; an exception from it propagates out of
        // execute instead.
        Single<Result> single = Single.just(new SuccessResult());
        Intrinsics.checkExpressionValueIsNotNull(single, "Single.just(SimpleResultSuccess())");
        return single;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeString(this.title);
        parcel.writeString(this.text);
    }

    public static final Parcelable.Creator CREATOR = new SendEmailToSupportCreator();

    public static final class SendEmailToSupportCreator implements Parcelable.Creator {
        @Override
        public final GenericActionSendEmailToSupport createFromParcel(Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            // Read order must match writeToParcel: title, then text.
            return new GenericActionSendEmailToSupport(in.readString(), in.readString());
        }

        @Override
        public final GenericActionSendEmailToSupport[] newArray(int size) {
            return new GenericActionSendEmailToSupport[size];
        }
    }
}
