/*
 * Shows a text-input dialog for an action, reports what the user typed as a Result, and carries
 * its settings across a Parcel. showDialog opens an OK/Cancel dialog with the title, message,
 * default text, input type and HTML and pre-selection options. It then waits up to timeoutSeconds
 * for the reply. onCreate changes the host window's soft input mode after the base setup.
 * writeToParcel and the nested creator must keep the same field order, since each field is read
 * back by position.
 */
package com.fenvolia.taskerm.action.input;

import io.reactivex.Single;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Window;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.genericaction.ActivityGenericAction;
import com.fenvolia.taskerm.genericaction.GenericActionDialog;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;

import java.util.concurrent.TimeUnit;

public final class GenericActionDialogInput extends GenericActionDialog {
    public static final Parcelable.Creator CREATOR = new GenericActionDialogInputCreator();
    private final String title;
    private final String text;
    private final String defaultInput;
    private final Integer inputType;
    private final boolean preSelectText;
    private final boolean useHtml;
    private final long timeoutSeconds;

    public GenericActionDialogInput(String title, String text, String defaultInput, Integer inputType, boolean useHtml, boolean preSelectText, long timeoutSeconds) {
        super("ActionDialogInput");
        this.title = title;
        this.text = text;
        this.defaultInput = defaultInput;
        this.inputType = inputType;
        this.useHtml = useHtml;
        this.preSelectText = preSelectText;
        this.timeoutSeconds = timeoutSeconds;
    }

    // Default-arguments constructor: each set bit in mask replaces that argument with its default
    public GenericActionDialogInput(String title, String text, String defaultInput, Integer inputType, boolean useHtml,
            boolean preSelectText, long timeoutSeconds, int mask, DefaultConstructorMarker marker) {
        // Only bits 8 through 0x40 are examined: inputType becomes null, useHtml and preSelectText
        // become false, and the timeout becomes 30 seconds. Title, text and defaultInput pass
        // through whatever the mask holds. Mask 0x40 alone, for instance, keeps every argument
        // except the timeout, which becomes 30.
        this(title, text, defaultInput, (mask & 8) != 0 ? (Integer) null : inputType, (mask & 0x10) != 0 ? false : useHtml,
                (mask & 0x20) != 0 ? false : preSelectText, (mask & 0x40) != 0 ? 30L : timeoutSeconds);
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getText() {
        return this.text;
    }

    public final String getDefaultInput() {
        return this.defaultInput;
    }

    public final Integer getInputType() {
        return this.inputType;
    }

    public final boolean getUseHtml() {
        return this.useHtml;
    }

    public final boolean getPreSelectText() {
        return this.preSelectText;
    }

    public final long getTimeoutSeconds() {
        return this.timeoutSeconds;
    }

    @Override
    public Single<Result> showDialog(Activity activity, int theme) {
        Integer type = this.inputType;
        int flags = 0;
        // A null input type is passed to the dialog as 0.
        int inputTypeInt = type != null ? type.intValue() : 0;
        // dialog flags: 16384 when the text is pre-selected, 4 added for HTML
        if (this.preSelectText) {
            flags = 16384;
        }
        // With both options on, the flags are 16384 | 4 = 16388; with neither they stay 0.
        int dialogFlags = this.useHtml ? flags | 4 : flags;

        DialogMessage result = DialogFactory.showOkCancelDialog(activity, this.title, this.defaultInput, 0, true, this.text,
                Integer.valueOf(dialogFlags), inputTypeInt, Integer.valueOf(theme))
                .timeout(this.timeoutSeconds, TimeUnit.SECONDS).blockingGet();
        // Any answer other than OK yields the "Cancelled" error before the text is looked at. Each
        // Single returned below is already complete, since all waiting happened above.
        if (!result.isOk()) {
            return Single.<Result>just(Results.errorMessage("Cancelled"));
        }
        String enteredText = result.getText();
        // An OK with non-null text succeeds with that text; an OK without text falls through to
        // the "No Input" error.
        if (enteredText != null) {
            return Single.<Result>just(Results.success((Object) enteredText));
        }
        return Single.<Result>just(Results.errorMessage("No Input"));
    }

    @Override
    public void onCreate(ActivityGenericAction activity) {
        super.onCreate(activity);
        Window window = activity.getWindow();
        window.setSoftInputMode(32);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.title);
        parcel.writeString(this.text);
        parcel.writeString(this.defaultInput);
        // inputType is written as a presence flag of 1 or 0, followed by the value only when
        // present, so null survives the round trip.
        if (this.inputType != null) {
            parcel.writeInt(1);
            parcel.writeInt(this.inputType.intValue());
        } else {
            parcel.writeInt(0);
        }

        // Booleans are stored as ints, useHtml before preSelectText, matching the constructor's
        // parameter order that createFromParcel relies on.
        parcel.writeInt(this.useHtml ? 1 : 0);
        parcel.writeInt(this.preSelectText ? 1 : 0);
        parcel.writeLong(this.timeoutSeconds);
    }

    public static final class GenericActionDialogInputCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel in) {
            GenericActionDialogInput input;
            String title = in.readString();
            String text = in.readString();
            String defaultInput = in.readString();
            Integer inputType;
            // Reads the presence flag written by writeToParcel; a nonzero flag means the next int
            // is the input type.
            if (in.readInt() != 0) {
                inputType = in.readInt();
            } else {
                inputType = null;
            }

            // Java evaluates arguments left to right, so useHtml, preSelectText and the timeout
            // are read in the order they were written.
            input = new GenericActionDialogInput(title, text, defaultInput, inputType, in.readInt() != 0, in.readInt() != 0,
                    in.readLong());
            return input;
        }

        @Override
        public final Object[] newArray(int size) {
            return new GenericActionDialogInput[size];
        }
    }
}
