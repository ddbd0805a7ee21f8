/*
 * Shows a message dialog with up to three labelled buttons for an action, reports which button was
 * pressed as a Result, and carries its settings through a Parcel. showDialog converts the title,
 * message and labels to Text and opens the dialog. It waits up to timeoutSeconds, then maps the
 * answer to the matching label. writeToParcel and the nested creator exchange the seven fields in
 * one fixed order.
 */
package com.fenvolia.taskerm.action.input;

import io.reactivex.Single;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.dialog.MessageDialog;
import com.fenvolia.taskerm.genericaction.GenericActionDialog;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.Text;
import com.fenvolia.taskerm.util.TextUtils2;

import java.util.concurrent.TimeUnit;

public final class GenericActionDialogText extends GenericActionDialog {
    public static final Parcelable.Creator CREATOR = new GenericActionDialogTextCreator();
    private final String title;
    private final String text;
    private final String positiveLabel;
    private final String negativeLabel;
    private final String neutralLabel;
    private final boolean useHtml;
    private final long timeoutSeconds;

    public final String getTitle() {
        return this.title;
    }

    public final String getText() {
        return this.text;
    }

    public final String getPositiveLabel() {
        return this.positiveLabel;
    }

    public final String getNegativeLabel() {
        return this.negativeLabel;
    }

    public final String getNeutralLabel() {
        return this.neutralLabel;
    }

    public final boolean getUseHtml() {
        return this.useHtml;
    }

    public final long getTimeoutSeconds() {
        return this.timeoutSeconds;
    }

    public GenericActionDialogText(String title, String text, String positiveLabel, String negativeLabel, String neutralLabel, boolean useHtml, long timeoutSeconds) {
        super("ActionDialogText");
        this.title = title;
        this.text = text;
        this.positiveLabel = positiveLabel;
        this.negativeLabel = negativeLabel;
        this.neutralLabel = neutralLabel;
        this.useHtml = useHtml;
        this.timeoutSeconds = timeoutSeconds;
    }

    // Default-arguments constructor: each set bit in mask replaces that argument with its default
    public GenericActionDialogText(String title, String text, String positiveLabel, String negativeLabel, String neutralLabel, boolean useHtml, long timeoutSeconds, int mask, DefaultConstructorMarker marker) {
        // Only bits 32 and 64 matter: useHtml becomes false and the timeout becomes 30 seconds.
        // The five strings pass through unchanged whatever the mask. Mask 96 therefore keeps all
        // strings, turns HTML off and waits 30 seconds.
        this(title, text, positiveLabel, negativeLabel, neutralLabel, (mask & 32) != 0 ? false : useHtml,
                (mask & 64) != 0 ? 30L : timeoutSeconds);
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.title);
        parcel.writeString(this.text);
        parcel.writeString(this.positiveLabel);
        parcel.writeString(this.negativeLabel);
        parcel.writeString(this.neutralLabel);
        // useHtml is stored as 1 or 0 between the labels and the timeout, and createFromParcel
        // must read it at the same position.
        parcel.writeInt(this.useHtml ? 1 : 0);
        parcel.writeLong(this.timeoutSeconds);
    }

    @Override
    public Single<Result> showDialog(Activity activity, int theme) {
        // HTML rendering is requested with flag 4, the same value the input dialog adds for HTML.
        int flags = this.useHtml ? 4 : 0;
        final String text;
        final String positiveLabel;
        final String negativeLabel;
        final String neutralLabel;
        // Each optional string is converted only when non-null, so a missing message or button
        // label reaches the dialog as null. The title is converted unconditionally.
        MessageDialog messageDialog = new MessageDialog(
                activity,
                (Text)TextUtils2.toText(this.title),
                (Text)((text = this.text) != null ? TextUtils2.toText(text) : null),
                (Text)((positiveLabel = this.positiveLabel) != null ? TextUtils2.toText(positiveLabel) : null),
                (Text)((negativeLabel = this.negativeLabel) != null ? TextUtils2.toText(negativeLabel) : null),
                (Text)((neutralLabel = this.neutralLabel) != null ? TextUtils2.toText(neutralLabel) : null),
                false, flags, null, 0, Integer.valueOf(theme), 832, null);

        // The calling thread blocks until the dialog answers. If timeoutSeconds elapse first, the
        // resulting TimeoutException surfaces from blockingGet rather than as a Result.
        DialogMessage result = DialogFactory.showArgsDialog(messageDialog).timeout(this.timeoutSeconds, TimeUnit.SECONDS).blockingGet();
        // Dismissing the dialog, as opposed to pressing a button, is the only answer reported as
        // an error.
        if (result.isDismissed()) {
            return Single.<Result>just(Results.errorMessage("Cancelled"));
        }

        // OK maps to the positive label, Cancel to the negative label, and anything else to the
        // neutral label. The success value is the label text itself, which is null if that label
        // was never set.
        String buttonLabel = result.isOk() ? this.positiveLabel
                : result.isCancel() ? this.negativeLabel
                : this.neutralLabel;
        return Single.<Result>just(Results.success((Object) buttonLabel));
    }
    public static final class GenericActionDialogTextCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            GenericActionDialogText dialogText;
            // Arguments are read left to right, so the five strings, the useHtml int and the
            // timeout come back in the order writeToParcel stored them.
            dialogText = new GenericActionDialogText(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readInt() != 0, in.readLong());
            return dialogText;
        }

        @Override
        public final Object[] newArray(int size) {
            return new GenericActionDialogText[size];
        }
    }
}
