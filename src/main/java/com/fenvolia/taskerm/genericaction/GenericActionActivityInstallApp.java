/*
 * Runs an action that opens the store page of one package. When the started activity returns, it
 * succeeds only if that package is now installed. The package name is the only state, and it is
 * the only value written to and read from a Parcel.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.StringErrorInfo;

public final class GenericActionActivityInstallApp extends GenericActionActivityForResult {
    private final String packageName;

    @Override
    public Single<Intent> getIntentToStartForResult(Activity context) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + this.packageName));
        return Single.just(intent);
    }

    @Override
    protected GenericResult<? extends Object, StringErrorInfo> checkResultSpecific(Activity activity, int requestCode, int resultCode, Intent data) {
        // The result code and data are ignored, and success depends only on whether the package is
        // installed when the result arrives. Otherwise the error reads, for example,
        // "com.example.app not installed".
        return ContextUtils.isPackageInstalled(activity, this.packageName) ?
                Results.success((Object) null) : Results.errorMessage(packageName + " not installed");
    }

    public GenericActionActivityInstallApp(String packageName) {
        super("GenericActionActivityInstallApp");
        this.packageName = packageName;
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            // Reads the single string written by writeToParcel.
            return new GenericActionActivityInstallApp(in.readString());
        }

        @Override
        public final Object[] newArray(int size) {
            return new GenericActionActivityInstallApp[size];
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.packageName);
    }

    public final String getPackageName() {
        return this.packageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
