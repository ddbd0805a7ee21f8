/*
 * Launches a caller-supplied intent for result and returns the reply intent as the payload of a
 * successful GenericResult. A reply without data fails with "No result intent". Any reply with
 * data succeeds, because a non-null checkResultSpecific means the result code is never consulted.
 * Only the intent is parcelled, and the id is rebuilt from it on unparcelling.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.SuccessResult;

public final class GenericActionActivityForResultForIntent extends GenericActionActivityForResult {
    public static final Parcelable.Creator CREATOR = new ParcelCreator();
    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final GenericActionActivityForResultForIntent createFromParcel(Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "in");
            return new GenericActionActivityForResultForIntent((Intent) parcel.readParcelable(GenericActionActivityForResultForIntent.class.getClassLoader()));
        }

        @Override
        public final GenericActionActivityForResultForIntent[] newArray(int i) {
            return new GenericActionActivityForResultForIntent[i];
        }
    }
    private final Intent intent;

    public final Intent getIntent() {
        return this.intent;
    }

    public GenericActionActivityForResultForIntent(Intent intent) {
        // The id embeds the intent's toString, so two instances whose intents print the same share
        // one id.
        super("GenericActionActivityForResultForIntent:" + intent);
        this.intent = intent;
    }

    @Override
    public Single<Intent> getIntentToStartForResult(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "context");
        // The stored intent is launched as given, with no changes.
        return Single.just(this.intent);
    }

    @Override
    protected Result checkResultSpecific(Activity activity, int i, int i2, Intent intent) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // Reached only for request code 12; a null data intent is the sole failure case here.
        if (intent == null) {
            return (Result) Results.errorMessage("No result intent");
        }
        return new SuccessResult();
    }

    @Override
    public Single<Result> getResult(Context context, Intent intent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        // The reply intent becomes the GenericResult payload, marked successful.
        Single<Result> single = Single.just(new GenericResult(true, intent, null));
        Intrinsics.checkExpressionValueIsNotNull(single, "Single.just(SimpleResult\u2026load(true, intent, null))");
        return single;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        // Writes only the intent, which createFromParcel reads back with this class's loader.
        parcel.writeParcelable(this.intent, i);
    }
}
