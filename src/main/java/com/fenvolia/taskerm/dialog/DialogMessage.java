/*
 * Interprets a dialog's result as a nullable integer code plus an optional Bundle, usually taken
 * from an Android Message. The predicates compare the code with okCode, cancelCode and
 * neutralCode, which subclasses override to use their own numbering, while the dismissed code is
 * fixed.
 */
package com.fenvolia.taskerm.dialog;

import android.os.Bundle;
import android.os.Message;

import com.fenvolia.taskerm.util.TaskerExtensions;

public class DialogMessage {
    private final Bundle data;
    private final Integer what;

    public DialogMessage(Integer num, Bundle bundle) {
        this.what = num;
        this.data = bundle;
    }

    public DialogMessage(Integer num, Bundle bundle, int i, kotlin.jvm.internal.DefaultConstructorMarker dcm) {
        // Kotlin default bridge: mask bit 1 nulls the code and bit 2 the bundle, so mask 3 gives
        // an empty message.
        this(((i & 1) != 0) ? null : num, ((i & 2) != 0) ? null : bundle);
    }

    public final boolean isOk() {
        Integer num = this.what;
        int okCode = okCode();
        // A null code never matches, so an empty message is neither OK nor neutral.
        return num != null && num.intValue() == okCode;
    }

    public final boolean isCancel() {
        return TaskerExtensions.containsAny(this.what, new Object[]{Integer.valueOf(cancelCode())});
    }

    public final boolean isDismissed() {
        // Dismissal is code 99 in this class and in every subclass, since this method is final.
        return TaskerExtensions.containsAny(this.what, new Object[]{Integer.valueOf(99)});
    }

    public final boolean isNeutral() {
        Integer num = this.what;
        int neutralCode = neutralCode();
        return num != null && num.intValue() == neutralCode;
    }

    /**
     * The positive button is the OK code and the negative one the cancel code.
     */
    public final boolean isPositive() {
        return isOk();
    }

    public final boolean isNegative() {
        return isCancel();
    }

    public final boolean isCancelOrDismissed() {
        return isCancel() || isDismissed();
    }

    public final boolean isAnyTerminal() {
        // OK does not count as terminal here.
        return isCancel() || isDismissed() || isNeutral();
    }

    public final String getText() {
        if (data != null) {
            // Reads only the "text" key; null when no bundle was given.
            return data.getString("text");
        }
        return null;
    }

    public DialogMessage() {
        this(null, null, 3, null);
    }

    public DialogMessage(Integer num) {
        this(num, null, 2, null);
    }

    public DialogMessage(Message msg) {
        // The int what is boxed, so a message built this way never has a null code.
        this(msg.what, msg.getData());
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(msg, "message");
    }

    /**
     * Defaults are OK 0, cancel 1, neutral 2; an override changes every predicate that uses them.
     */
    protected int okCode() {
        return 0;
    }

    protected int cancelCode() {
        return 1;
    }

    protected int neutralCode() {
        return 2;
    }
}
