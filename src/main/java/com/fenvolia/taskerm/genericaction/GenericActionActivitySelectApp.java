/*
 * Lets the user pick an app through the AppSelect screen and returns the chosen package name.
 * getIntentToStartForResult builds the launch intent. getResult reads the selection back from the
 * returned intent's "ssc" bundle extra via AppSelectState. The result succeeds only when a
 * non-empty package name came back; otherwise it carries a "Couldn't get app" error. No fields are
 * kept, so parcelling writes a single marker.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.StringErrorInfo;

import net.ixletro.android.taskerm.AppSelect;
import net.ixletro.android.taskerm.AppSelectState;
import net.ixletro.android.taskerm.PackedObject;

public final class GenericActionActivitySelectApp extends GenericActionActivityForResult {
    public static final Parcelable.Creator CREATOR = new SelectAppCreator();

    public GenericActionActivitySelectApp() {
        super("GenericActionActivitySelectApp");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Single<Intent> getIntentToStartForResult(Activity activity) {
        // The six booleans and two nulls are positional options of AppSelect.createLaunchIntent,
        // so reordering or flipping one changes what the selection screen is asked to do.
        Single<Intent> just = Single.just(AppSelect.createLaunchIntent(true, false, false, false, true, true, null, null));
        return just;
    }

    @Override
    public Single<Result> getResult(Context context, Intent intent) {
        boolean isEmpty = true;
        // If the intent has no "ssc" extra, getBundleExtra returns null, and that null is handed
        // on to PackedObject.
        String firstPackageName = new AppSelectState(new PackedObject(intent.getBundleExtra("ssc"))).getFirstPackageName();
        CharSequence charSequence = firstPackageName;
        // Both null and "" leave isEmpty true, so the GenericResult is built as failed. For
        // example, "a.b" has length 3 and yields success with "a.b" as payload.
        if (charSequence != null && charSequence.length() != 0) {
            isEmpty = false;
        }
        // The package name is passed as payload even on failure, where it is null or empty.
        Single<Result> just = Single.just(new GenericResult(!isEmpty, firstPackageName, new StringErrorInfo("Couldn't get app")));
        return just;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(1);
    }

    public static final class SelectAppCreator implements Parcelable.Creator {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return parcel.readInt() != 0 ? new GenericActionActivitySelectApp() : null;
        }

        @Override
        public Object[] newArray(int i) {
            return new GenericActionActivitySelectApp[i];
        }
    }
}
