/*
 * Runs an action that lets the user choose a shortcut-creating activity, starts it for a result,
 * and returns the shortcut Intent it produces. The choice is made in ShortcutIntentPicker when the
 * start Intent is requested. The class has no state, so only a presence marker is parcelled.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.StringErrorInfo;

public final class GenericActionActivityPickShortcut extends GenericActionActivityForResult {
    public GenericActionActivityPickShortcut() {
        super("GenericActionActivityPickShortcut");
    }

    @Override
    public Single<Intent> getIntentToStartForResult(Activity context) {
        return RxUtils.fromCallable(new ShortcutIntentPicker(context));
    }

    /**
     * Unwraps the shortcut's own Intent from the EXTRA_SHORTCUT_INTENT extra. When that extra is
     * absent the returned Intent itself is used, and a null input stays null.
     */
    private final Intent getResultIntent(Intent intent) {
        if (intent != null) {
            Intent resultIntent = (Intent) intent.getParcelableExtra("android.intent.extra.shortcut.INTENT");
            if (resultIntent != null) {
                return resultIntent;
            }
        }
        return intent;
    }

    @Override
    public Single<Result> getResult(Context context, Intent intent) {
        return Single.just(Results.success((Object) getResultIntent(intent)));
    }

    @Override
    protected GenericResult<? extends Object, StringErrorInfo> checkResultSpecific(Activity activity, int requestCode, int resultCode, Intent data) {
        // Fails with "No shortcut selected" only when no Intent came back at all, because a
        // non-null Intent is returned even without the extra.
        return getResultIntent(data) != null ?
                Results.success((Object) null) :
                Results.errorMessage("No shortcut selected");
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            // A non-zero marker yields a new instance, and zero yields null.
            return in.readInt() != 0 ? new GenericActionActivityPickShortcut() : null;
        }

        @Override
        public final Object[] newArray(int size) {
            return new GenericActionActivityPickShortcut[size];
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(1);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
