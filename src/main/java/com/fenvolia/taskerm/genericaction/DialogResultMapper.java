/*
 * Maps the answer of an OK/Cancel text dialog to a result. A cancelled dialog becomes the error
 * "User cancelled", while an accepted one stores its text as the access key and succeeds with that
 * same text.
 */
package com.fenvolia.taskerm.genericaction;

import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.StringErrorInfo;
import com.fenvolia.taskerm.util.TaskerPrefsKt;

import io.reactivex.functions.Function;

final class DialogResultMapper implements Function<DialogMessage, GenericResult<? extends Object, StringErrorInfo>> {
    final ActivityGenericAction context;

    DialogResultMapper(ActivityGenericAction context) {
        this.context = context;
    }

    @Override
    public final GenericResult<? extends Object, StringErrorInfo> apply(DialogMessage it) {
        GenericResult errorMessage;
        if (!it.isOk()) {
            errorMessage = Results.errorMessage("User cancelled");
        } else {
            // The key is stored before the success is built, so it is already saved when
            // subscribers get the result.
            TaskerPrefsKt.setAccessKey(this.context, it.getText());
            errorMessage = Results.success((Object) it.getText());
        }
        return errorMessage;
    }
}
