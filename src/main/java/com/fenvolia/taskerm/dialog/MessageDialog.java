/*
 * Holds the settings for a text prompt dialog: title, message, up to three button labels,
 * cancelability, input type, default text, maximum lines and an icon. The many constructors mirror
 * Kotlin default arguments: overloads taking resource ids or plain strings resolve them, the mask
 * variants fill in omitted values, and every chain ends in the one constructor that stores Text
 * values. Once the displaying TextPromptDialog is attached with setFragment, updateText and
 * dismiss act on it; before that both do nothing.
 */
package com.fenvolia.taskerm.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.Text;
import com.fenvolia.taskerm.util.TaskerExtensions;
import com.fenvolia.taskerm.util.TextUtils2;

import net.ixletro.android.taskerm.R;
import net.ixletro.android.taskerm.ResourceStrings;
import net.ixletro.android.taskerm.TextPromptDialog;

public final class MessageDialog extends DialogBase {
    private final Text title;
    /**
     * Null when the dialog has no message; the String-based constructor leaves it null for a null
     * message string.
     */
    private final Text message;
    private final Text positiveLabel;
    /**
     * In the id-based constructors an omitted negative or neutral label arrives as id -1 and is
     * then converted by createTaskOrNull.
     */
    private final Text negativeLabel;
    private final Text neutralLabel;
    private final boolean cancelable;
    /**
     * When omitted through a mask, derived from the cancelable value by DialogFactory.toIntFlag
     * instead of a fixed default.
     */
    private final int inputType;
    private final String defaultText;
    private final int maxLines;
    /**
     * Optional; null when omitted.
     */
    private final Integer iconRes;

    public final Text getTitle() {
        return title;
    }

    public final Text getMessage() {
        return message;
    }

    public final Text getPositiveLabel() {
        return positiveLabel;
    }

    public final Text getNegativeLabel() {
        return negativeLabel;
    }

    public final Text getNeutralLabel() {
        return neutralLabel;
    }

    public final int getInputType() {
        return inputType;
    }

    public final String getDefaultText() {
        return defaultText;
    }

    public final int getMaxLines() {
        return maxLines;
    }

    public final Integer getIconRes() {
        return iconRes;
    }

    /**
     * Set by no constructor; stays null until setFragment is called.
     */
    private TextPromptDialog fragment;

    /**
     * Target of every other constructor; stores the values as given, with no checks beyond the
     * Activity check in DialogBase.
     */
    public MessageDialog(Activity activity, Text title, Text message, Text positiveLabel, Text negativeLabel, Text neutralLabel, boolean cancelable, int inputTypeFlag, String defaultText, int maxLines, Integer iconRes) {
        super(activity);
        this.title = title;
        this.message = message;
        this.positiveLabel = positiveLabel;
        this.negativeLabel = negativeLabel;
        this.neutralLabel = neutralLabel;
        this.cancelable = cancelable;
        this.inputType = inputTypeFlag;
        this.defaultText = defaultText;
        this.maxLines = maxLines;
        this.iconRes = iconRes;
    }

    public MessageDialog(Activity activity, Text title, Text message, Text positiveLabel, Text negativeLabel, Text neutralLabel, boolean cancelable, int inputTypeFlag, String defaultText, int maxLines, Integer iconRes, int i2, kotlin.jvm.internal.DefaultConstructorMarker dcm) {
        // Mask bits 64 to 1024 default cancelable to false, inputType to toIntFlag of that
        // cancelable value, defaultText to null, maxLines to 0 and iconRes to null; the label bits
        // are not read here since the labels are already Text.
        this(activity, title, message, positiveLabel, negativeLabel, neutralLabel,
                ((i2 & 64) != 0) ? false : cancelable,
                ((i2 & 128) != 0) ? DialogFactory.toIntFlag(((i2 & 64) != 0) ? false : cancelable) : inputTypeFlag,
                ((i2 & 256) != 0) ? null : defaultText,
                ((i2 & 512) != 0) ? 0 : maxLines,
                ((i2 & 1024) != 0) ? null : iconRes
        );
    }

    public MessageDialog(Activity activity, int title, String message, int positiveLabel, int negativeLabel, int neutralLabel, boolean cancelable, int inputTypeFlag, String defaultText, int maxLines, Integer iconRes) {
        // Resolves the title id to a string first, then continues through the String-title
        // constructor that wraps values as Text.
        this(activity, resolveTitle(activity, title), message, positiveLabel, negativeLabel, neutralLabel, cancelable, inputTypeFlag, defaultText, maxLines, iconRes);
    }

    public MessageDialog(Activity activity, int title, String message, int positiveLabel, int negativeLabel, int neutralLabel, boolean cancelable, int inputTypeFlag, String defaultText, int maxLines, Integer iconRes, int i2, kotlin.jvm.internal.DefaultConstructorMarker dcm) {
        // Label defaults: bit 8 makes the positive label the OK button string, bits 16 and 32 set
        // negative and neutral to -1. For example mask 2016 keeps positive and negative and
        // defaults everything after them.
        this(activity, title, message,
                ((i2 & 8) != 0) ? R.string.button_label_ok : positiveLabel,
                ((i2 & 16) != 0) ? -1 : negativeLabel,
                ((i2 & 32) != 0) ? -1 : neutralLabel,
                ((i2 & 64) != 0) ? false : cancelable,
                ((i2 & 128) != 0) ? DialogFactory.toIntFlag(((i2 & 64) != 0) ? false : cancelable) : inputTypeFlag,
                ((i2 & 256) != 0) ? null : defaultText,
                ((i2 & 512) != 0) ? 0 : maxLines,
                ((i2 & 1024) != 0) ? null : iconRes
        );
    }

    public MessageDialog(Activity activity, int title, int message, int positiveLabel, int negativeLabel, int neutralLabel, boolean cancelable, int inputTypeFlag, String defaultText, int maxLines, Integer iconRes) {
        // The message id is formatted with no arguments before joining the String-message path.
        this(activity, title, resolveString(activity, message), positiveLabel, negativeLabel, neutralLabel, cancelable, inputTypeFlag, defaultText, maxLines, iconRes);
    }

    public MessageDialog(Activity activity, int title, int message, int positiveLabel, int negativeLabel, int neutralLabel, boolean cancelable, int inputTypeFlag, String defaultText, int maxLines, Integer iconRes, int i2, kotlin.jvm.internal.DefaultConstructorMarker dcm) {
        // Same mask rules as the String-message variant; the result then passes through message
        // resolution.
        this(activity, title, message,
                ((i2 & 8) != 0) ? R.string.button_label_ok : positiveLabel,
                ((i2 & 16) != 0) ? -1 : negativeLabel,
                ((i2 & 32) != 0) ? -1 : neutralLabel,
                ((i2 & 64) != 0) ? false : cancelable,
                ((i2 & 128) != 0) ? DialogFactory.toIntFlag(((i2 & 64) != 0) ? false : cancelable) : inputTypeFlag,
                ((i2 & 256) != 0) ? null : defaultText,
                ((i2 & 512) != 0) ? 0 : maxLines,
                ((i2 & 1024) != 0) ? null : iconRes
        );
    }

    public MessageDialog(Activity activity, int title, int message) {
        // Mask 2040 sets every bit from 8 to 1024, so all passed zeros are ignored: OK as the
        // positive label, -1 for the others, not cancelable.
        this(activity, title, message, 0, 0, 0, false, 0, null, 0, null, 2040, null);
    }

    public MessageDialog(Activity activity, int title, int message, int positiveLabel, int negativeLabel) {
        // Mask 2016 keeps the given positive and negative labels; the neutral one becomes -1.
        this(activity, title, message, positiveLabel, negativeLabel, 0, false, 0, null, 0, null, 2016, null);
    }

    public MessageDialog(Activity activity, int title, String message, int positiveLabel, int negativeLabel) {
        this(activity, title, message, positiveLabel, negativeLabel, 0, false, 0, null, 0, null, 2016, null);
    }

    /**
     * Masks for the shorter Kotlin calls: 1984 keeps the three labels, 2032 only the positive one,
     * 2040 none of them; every later argument takes its default.
     */
    public MessageDialog(Activity activity, int title, String message, int positiveLabel, int negativeLabel, int neutralLabel) {
        this(activity, title, message, positiveLabel, negativeLabel, neutralLabel, false, 0, null, 0, null, 1984, null);
    }

    public MessageDialog(Activity activity, int title, int message, int positiveLabel, int negativeLabel, int neutralLabel) {
        this(activity, title, message, positiveLabel, negativeLabel, neutralLabel, false, 0, null, 0, null, 1984, null);
    }

    public MessageDialog(Activity activity, String title, String message, int positiveLabel, int negativeLabel, int neutralLabel) {
        this(activity, title, message, positiveLabel, negativeLabel, neutralLabel, false, 0, null, 0, null, 1984, null);
    }

    public MessageDialog(Activity activity, int title, String message, int positiveLabel) {
        this(activity, title, message, positiveLabel, 0, 0, false, 0, null, 0, null, 2032, null);
    }

    public MessageDialog(Activity activity, int title, int message, int positiveLabel) {
        this(activity, title, message, positiveLabel, 0, 0, false, 0, null, 0, null, 2032, null);
    }

    public MessageDialog(Activity activity, String title, String message, int positiveLabel) {
        this(activity, title, message, positiveLabel, 0, 0, false, 0, null, 0, null, 2032, null);
    }

    public MessageDialog(Activity activity, int title, String message) {
        this(activity, title, message, 0, 0, 0, false, 0, null, 0, null, 2040, null);
    }

    public MessageDialog(Activity activity, String title, String message) {
        this(activity, title, message, 0, 0, 0, false, 0, null, 0, null, 2040, null);
    }

    public MessageDialog(Activity activity, int title, String message, int positiveLabel, int negativeLabel, int neutralLabel, boolean cancelable, int inputTypeFlag) {
        // Mask 1792 covers only bits 256, 512 and 1024, so the given cancelable and input type are
        // kept while defaultText, maxLines and iconRes fall back to null, 0 and null.
        this(activity, title, message, positiveLabel, negativeLabel, neutralLabel, cancelable, inputTypeFlag, null, 0, null, 1792, null);
    }


    public MessageDialog(Activity activity, String title, String message, int positiveLabel, int negativeLabel, int neutralLabel, boolean cancelable, int inputTypeFlag, String defaultText, int maxLines, Integer iconRes) {
        // The title is always wrapped, a null message stays null, and each label id goes through
        // createTaskOrNull with the activity.
        this(activity,
                TextUtils2.toText(title),
                message != null ? TextUtils2.toText(message) : null,
                TaskerExtensions.createTaskOrNull(positiveLabel, activity),
                TaskerExtensions.createTaskOrNull(negativeLabel, activity),
                TaskerExtensions.createTaskOrNull(neutralLabel, activity),
                cancelable, inputTypeFlag, defaultText,
                maxLines,
                iconRes
        );
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(activity, "activity");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(title, "title");
    }

    public MessageDialog(Activity activity, String title, String message, int positiveLabel, int negativeLabel, int neutralLabel, boolean cancelable, int inputTypeFlag, String defaultText, int maxLines, Integer iconRes, int i2, kotlin.jvm.internal.DefaultConstructorMarker dcm) {
        // Same defaults as the id-based mask constructors; with 2040 the dialog gets only an OK
        // button label.
        this(activity, title, message,
                ((i2 & 8) != 0) ? R.string.button_label_ok : positiveLabel,
                ((i2 & 16) != 0) ? -1 : negativeLabel,
                ((i2 & 32) != 0) ? -1 : neutralLabel,
                ((i2 & 64) != 0) ? false : cancelable,
                ((i2 & 128) != 0) ? DialogFactory.toIntFlag(((i2 & 64) != 0) ? false : cancelable) : inputTypeFlag,
                ((i2 & 256) != 0) ? null : defaultText,
                ((i2 & 512) != 0) ? 0 : maxLines,
                ((i2 & 1024) != 0) ? null : iconRes
        );
    }

    /**
     * Until this is called, updateText and dismiss have no effect; passing null detaches the
     * fragment again.
     */
    public final void setFragment(TextPromptDialog fragment) {
        this.fragment = fragment;
    }

    public final void updateText(final String text) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(text, "text");
        // Reading the field once means the queued update targets this fragment even if setFragment
        // replaces it before the task runs.
        final TextPromptDialog fragment = this.fragment;
        if (fragment == null) return;
        // The text change is handed to RxUtils.runOnMain instead of being applied on the calling
        // thread.
        RxUtils.runOnMain(new kotlin.jvm.functions.Function0<kotlin.Unit>() {
            public final kotlin.Unit invoke() {
                fragment.setText(text);
                return kotlin.Unit.INSTANCE;
            }
        });
    }

    /**
     * Unlike updateText, this runs on the calling thread; nothing happens when no fragment is
     * attached or it currently has no Dialog.
     */
    public final void dismiss() {
        final TextPromptDialog fragment = this.fragment;
        if (fragment == null) return;
        Dialog dialog = fragment.getDialog();
        if (dialog == null) return;
        DialogDismisser.dismissDialog(dialog);
    }

    private static String resolveTitle(Activity activity, int title) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(activity, "activity");
        // Formats the string resource with an empty argument array; the result is checked non-null
        // before it is used as the title.
        String string = ResourceStrings.getFormattedString(activity, title, new Object[0]);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(string, "MyRes.getString(activity, titleId)");
        return string;
    }

    private static String resolveString(Activity activity, int message) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(activity, "activity");
        // Returned unchecked; if null, the String-based constructor stores a null message instead
        // of wrapping it.
        return ResourceStrings.getFormattedString(activity, message, new Object[0]);
    }

}
