/*
 * Runs an action that lets the user pick one openable document through the system document picker,
 * optionally limited to local files and to a MIME type. The check succeeds only when the returned
 * Intent carries a URI. getResult then asks FileUtil to persist the URI permission if the flags
 * offer a persistable grant, and returns the URI. Both settings go through a Parcel in a fixed
 * order.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.SuccessResult;

import kotlin.jvm.internal.DefaultConstructorMarker;

import net.ixletro.android.taskerm.FileUtil;

public final class GenericActionActivityPickFile extends GenericActionActivityForResult {
    private final boolean localOnly;
    private final String type;

    public final boolean getLocalOnly() {
        return this.localOnly;
    }

    public final String getType() {
        return this.type;
    }

    public GenericActionActivityPickFile(boolean localOnly, String type) {
        super("GenericActionActivityPickFile");
        this.localOnly = localOnly;
        this.type = type;
    }

    @Override
    public Single<Intent> getIntentToStartForResult(Activity context) {
        // OPEN_DOCUMENT with the OPENABLE category limits the choices to documents that can be
        // opened as streams. The LOCAL_ONLY extra and the MIME type come from the fields.
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.putExtra("android.intent.extra.LOCAL_ONLY", this.localOnly);
        intent.setType(this.type);
        return Single.just(intent);
    }

    @Override
    protected Result checkResultSpecific(Activity activity, int requestCode, int resultCode, Intent data) {
        // A null data Intent, or one without a URI, gives the error "No data from file picker".
        return (data != null ? data.getData() : null) != null ?
                new SuccessResult() :
                Results.errorMessage("No data from file picker");
    }

    @Override
    public Single<Result> getResult(Context context, Intent intent) {
        Uri uri = intent.getData();
        int flags = intent.getFlags();
        // The permission is persisted only when the returned flags include
        // FLAG_GRANT_PERSISTABLE_URI_PERMISSION. All of the Intent's flags are passed on
        // unchanged.
        if ((flags & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) > 0) {
            FileUtil.persistUriPermission(context.getContentResolver(), uri, flags, true);
        }
        // The picked URI is carried as the result's value.
        return Single.just(new GenericResult(true, uri, null));
    }

    // Bit 1 of the mask defaults localOnly to true, bit 2 defaults type to "*/*"
    public GenericActionActivityPickFile(boolean z, String str, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? true : z, (mask & 2) != 0 ? "*/*" : str);
    }

    public GenericActionActivityPickFile() {
        this(false, null, 3, null);
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            // Reads localOnly as an int and then type, in the same order writeToParcel writes
            // them.
            return new GenericActionActivityPickFile(in.readInt() != 0, in.readString());
        }

        @Override
        public final Object[] newArray(int size) {
            return new GenericActionActivityPickFile[size];
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.localOnly ? 1 : 0);
        parcel.writeString(this.type);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
