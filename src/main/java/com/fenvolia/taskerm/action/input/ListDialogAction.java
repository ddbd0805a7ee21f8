/*
 * Shows a list dialog for a task action and returns whatever result the dialog produces. execute
 * checks the title, then the mode, then the items, and answers with the error for the first one
 * missing, so a call lacking all three reports only the title. An empty item array is refused
 * before any dialog is built. The other settings are passed straight through, except the first
 * visible index, which is shifted down by one, and the filter flag, which is on only when
 * explicitly true.
 */
package com.fenvolia.taskerm.action.input;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;

import java.util.concurrent.TimeUnit;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;

@TargetApi(28)
public final class ListDialogAction extends ActionRunner<ListDialogArgs> {
    public ListDialogAction(ExecuteService service, Action action, Bundle taskVars, ActionBase<ListDialogArgs, ?, ?> actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @Override
    public Result execute(ListDialogArgs input) {
        String title = input.getTitle();
        if (title != null) {
            ListMode mode = input.getMode();
            if (mode != null) {
                String[] items = input.getItems();
                if (items != null) {
                    boolean z;
                    if (items.length == 0) {
                        z = true;
                    } else {
                        z = false;
                    }
                    if (z) {
                        return (Result) Results.errorMessage("Can't show a dialog with an empty array of items");
                    }
                    long timeoutNotNull = input.getTimeoutNotNull();
                    String[] selectedItems = input.getSelectedItems();
                    String longClickTask = input.getLongClickTask();
                    String positiveLabel = input.getPositiveLabel();
                    String negativeLabel = input.getNegativeLabel();
                    String neutralLabel = input.getNeutralLabel();
                    boolean useHtmlNotNull = input.getUseHtmlNotNull();
                    Integer firstVisibleIndex = input.getFirstVisibleIndex();
                    // The dialog takes a zero-based index
                    if (firstVisibleIndex != null) {
                        // So the setting counts from one: a value of 1 puts the first item at the
                        // top, and 3 becomes index 2.
                        firstVisibleIndex = Integer.valueOf(firstVisibleIndex.intValue() - 1);
                    } else {
                        // With no setting, no index is passed and the dialog gets null.
                        firstVisibleIndex = null;
                    }
                    // Unlike the input and text dialogs, the result is returned as is with no
                    // payload check. A null hideFilter counts as false.
                    return (Result) new GenericActionDialogList(mode, title, items, selectedItems, longClickTask, positiveLabel, negativeLabel, neutralLabel, useHtmlNotNull, firstVisibleIndex, input.getTimeoutNotNull(), Boolean.TRUE.equals(input.getHideFilter())).run((Context) getService()).timeout(timeoutNotNull, TimeUnit.SECONDS).blockingGet();
                }
                return (Result) Results.errorMessage("Must set items for the dialog");
            }
            return (Result) Results.errorMessage("Must set a mode for the dialog");
        }
        return (Result) Results.errorMessage("Must set a title for the dialog");
    }
}
