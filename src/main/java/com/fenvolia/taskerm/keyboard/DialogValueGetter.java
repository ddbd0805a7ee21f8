/*
 * Function that, given an Activity, shows an OK/Cancel dialog built from prettyName and maps the
 * user's answer to a call string. On OK the entered text is wrapped by
 * FunctionCallKt.buildFunctionCall as functionName(text); on Cancel the result is an empty string.
 * KeyboardFunction installs this as its value getter when none is supplied.
 */
package com.fenvolia.taskerm.keyboard;

import android.app.Activity;

import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.dialog.DialogMessage;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DialogValueGetter extends Lambda implements Function1 {
    final String functionName;
    final String prettyName;

    DialogValueGetter(String prettyName, String functionName) {
        super(1);
        this.prettyName = prettyName;
        this.functionName = functionName;
    }

    @Override
    public Object invoke(Object obj) {
        return getTypedValue((Activity) obj);
    }

    public final Single<String> getTypedValue(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "it");
        Single<String> single = DialogFactory.showOkCancelDialog(activity, this.prettyName, null, -1, true).map((Function) new Function() {
            @Override
            public Object apply(Object o) {
                return toEnteredText((DialogMessage) o);
            }

            public final String toEnteredText(DialogMessage dialogMessage) {
                Intrinsics.checkNotNullParameter(dialogMessage, "dialogMessage");
                if (dialogMessage.isOk()) {
                    // For example, functionName "pos" with entered text "3" gives "pos(3)", and
                    // null text gives "pos()".
                    return FunctionCallKt.buildFunctionCall(DialogValueGetter.this.functionName, dialogMessage.getText());
                }
                // A cancelled dialog still emits a value, the empty string, rather than an error.
                return "";
            }
        });
        Intrinsics.checkNotNullExpressionValue((Object) single, "dialogOkCancel(it, prett…nteredText) else \"\"\n    }");
        return single;
    }
}
