/*
 * Attaches a warning to the manual display size field of the size action's editor.
 * getArgTextChangedListeners returns a one-entry map keyed by argument index 1, so only edits to
 * that argument trigger it. Every text change there shows an OK dialog with the manual-size
 * warning, and the dialog's result is ignored.
 */
package com.fenvolia.taskerm.action.display;

import android.app.Activity;
import android.content.Context;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;
import com.fenvolia.taskerm.rx.RxUtils;

import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.R;

public final class DisplaySizeEdit extends ActionEditBase<DisplayOptions> {
    /**
     * The map and listener are built anew on each call, and the listener never reads the entered
     * text.
     */
    @Override
    public Map<Integer, Function1<String, Unit>> getArgTextChangedListeners() {
        // Warns the user when the manual display size argument is changed
        Function1<String, Unit> warnManualSize = value -> {
            RxUtils.subscribe(DialogFactory.showOkResDialog((Activity) getActionEdit(), R.string.warning_dialog_title, R.string.dc_warn_manual_display_size), (Context) getActionEdit(), it -> Unit.INSTANCE);
            return Unit.INSTANCE;
        };
        return MapsKt.mapOf(new Pair<>(Integer.valueOf(1), warnManualSize));
    }

    public DisplaySizeEdit(ActionEdit actionEdit, ActionBase<DisplayOptions, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }
}
