/*
 * Describes the output variables of a fingerprint gesture, exposed under the prefix fp as code and
 * name. The constructor stores the gesture code and turns it into a localized direction name
 * through the given Context. This happens once, so the name keeps the language in use when the
 * object was built.
 */
package com.fenvolia.taskerm.event.hardware;

import android.annotation.TargetApi;
import android.content.Context;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;
import com.fenvolia.taskerm.util.TaskerExtensions;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.R;

@TaskerOutputObject(
        varPrefix = "fp"
)
@TargetApi(26)
public final class OutputFingerprintGesture {
    private final int code;
    private final String codeName;

    @TaskerOutputVariable(
            labelResId = 2131166857,
            name = "code",
            htmlLabelResId = 2131168126
    )
    public final int getCode() {
        return this.code;
    }

    @TaskerOutputVariable(
            labelResId = 2131167041,
            name = "name",
            htmlLabelResId = 2131168127
    )
    public final String getCodeName() {
        return this.codeName;
    }

    public OutputFingerprintGesture(Context context, int code) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.code = code;
        int resId;
        // gesture codes: 1 right, 2 left, 4 up, 8 down
        switch (this.code) {
            case 1:
                resId = R.string.pl_right;
                break;
            case 2:
                resId = R.string.pl_left;
                break;
            // Code 3, and any code other than 1, 2, 4 or 8, gets the unknown label.
            case 3:
            default:
                resId = R.string.word_unknown;
                break;
            case 4:
                resId = R.string.word_up;
                break;
            case 8:
                resId = R.string.word_down;
        }

        // Example: code 4 picks R.string.word_up, and its formatted text becomes codeName; no
        // format arguments are passed.
        this.codeName = TaskerExtensions.getFormattedString(resId, context, new Object[0]);
    }
}
