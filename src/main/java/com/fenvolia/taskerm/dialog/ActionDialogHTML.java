/*
 * Parcelable action that, when run for a result, starts the HTMLView screen for a named document
 * in a given style. Its two fields travel through a Parcel as strings. writeToParcel writes the
 * document name and then the style's enum name, and ParcelCreator reads them back in that same
 * order, so the two methods must change together. getIntentToStartForResult builds the intent from
 * the activity and both fields.
 */
package com.fenvolia.taskerm.dialog;

import io.reactivex.Single;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.genericaction.GenericActionActivityForResult;

import net.ixletro.android.taskerm.HTMLView;

public final class ActionDialogHTML extends GenericActionActivityForResult {
    public static final Parcelable.Creator CREATOR = (Parcelable.Creator) new ParcelCreator();

    private final String docName;
    private final HTMLView.Style style;


    public static final class ParcelCreator implements Parcelable.Creator {

        @Override
        public final Object createFromParcel(final Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "in");
            String s = parcel.readString();
            // The style is restored by name with valueOf, so an unknown or null name throws
            // instead of falling back to a default.
            ActionDialogHTML actionDialogHTML = new ActionDialogHTML(s, HTMLView.Style.valueOf(parcel.readString()));
            return actionDialogHTML;
        }

        @Override
        public final Object[] newArray(final int n) {
            return new ActionDialogHTML[n];
        }


    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeString(this.docName);
        // The enum name is written, not the ordinal, so reordering the Style constants does not
        // change how parcels decode.
        parcel.writeString(this.style.name());
    }

    public ActionDialogHTML(final String docName, final HTMLView.Style style) {
        super("ActionDialogHTML");
        Intrinsics.checkNotNullParameter(docName, "docName");
        Intrinsics.checkNotNullParameter(style, "style");

        this.docName = docName;
        this.style = style;
    }

    public final String getDocName() {
        return this.docName;
    }

    public final HTMLView.Style getStyle() {
        return this.style;
    }

    @Override
    public Single<Intent> getIntentToStartForResult(final Activity activity) {

        Intrinsics.checkNotNullParameter(activity, "context");
        // The intent is built at once, when this method is called, not when the Single is
        // subscribed.
        return Single.just(HTMLView.createIntent(activity, docName, style));

    }
}
