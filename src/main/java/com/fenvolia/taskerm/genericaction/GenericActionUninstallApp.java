/*
 * Activity-for-result action that asks the system to uninstall one package.
 * getIntentToStartForResult builds an android.intent.action.UNINSTALL_PACKAGE Intent whose data
 * URI is package: followed by the stored name. checkResultSpecific returns success for every
 * request and result code, so the outcome of that screen is not inspected. packageName is the only
 * parceled field.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.util.SuccessResult;
import com.fenvolia.taskerm.util.TextUtils2;

public final class GenericActionUninstallApp extends GenericActionActivityForResult {
    private final String packageName;

    @Override
    public Single<Intent> getIntentToStartForResult(Activity context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // For packageName com.example.app the data becomes the URI package:com.example.app, parsed
        // through TextUtils2.
        Intent intent = new Intent("android.intent.action.UNINSTALL_PACKAGE", TextUtils2.parseUri("package:" + packageName));
        Single<Intent> single = Single.just(intent);
        Intrinsics.checkExpressionValueIsNotNull(single, "Single.just(Intent(Inten…age:$packageName\".asUri))");
        return single;
    }

    @Override
    protected SuccessResult checkResultSpecific(Activity activity, int requestCode, int resultCode, Intent data) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // resultCode and data are ignored, so a cancelled uninstall also yields success.
        return new SuccessResult();
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public GenericActionUninstallApp(String packageName) {
        super("GenericActionUninstallApp");
        Intrinsics.checkParameterIsNotNull(packageName, "packageName");

        this.packageName = packageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        // Single string, matched by one readString in createFromParcel.
        parcel.writeString(this.packageName);
    }

    public static final Parcelable.Creator CREATOR = new UninstallAppCreator();

    public static final class UninstallAppCreator implements Parcelable.Creator {
        @Override
        public final GenericActionUninstallApp createFromParcel(Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            return new GenericActionUninstallApp(in.readString());
        }

        @Override
        public final GenericActionUninstallApp[] newArray(int size) {
            return new GenericActionUninstallApp[size];
        }
    }
}
