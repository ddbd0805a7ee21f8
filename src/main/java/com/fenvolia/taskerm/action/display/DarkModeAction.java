/*
 * Defines a toggle action whose state is handled by a NightModeController, which the factory
 * lambda builds from the Context it is handed. Running it needs the write-secure-settings
 * permissions. Opening its editor shows a warning dialog.
 */
package com.fenvolia.taskerm.action.display;

import android.app.Activity;
import android.content.Context;

import com.fenvolia.taskerm.action.ToggleAction;
import com.fenvolia.taskerm.action.ToggleState;
import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.display.NightModeController;
import com.fenvolia.taskerm.util.PermissionRequester;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.R;

public final class DarkModeAction extends ToggleAction {
    private final int titleResId;

    public DarkModeAction() {
        super(
                361,
                40,
                R.string.an_dark_mode,
                "dark_mode",
                it -> new NightModeController((Context) it)
        );
        titleResId = 5206;
    }

    public String[] buildOptions(Context context, ToggleState args) {
        // The same permission set comes back whatever context or toggle state is given, so args
        // may be null here.
        return PermissionRequester.Companion.getWriteSecureSettingsPermissions();
    }

    @Override
    public String[] getPermissions(Context context, Object args) {
        return buildOptions(context, (ToggleState) args);
    }

    @Override
    public Function1<ActionEdit, Unit> getEditCallback() {
        return it -> {
            // The cast assumes the ActionEdit passed in is an Activity, or a ClassCastException is
            // thrown.
            DialogFactory.showWarningDialog((Activity) it, R.string.dc_dark_mode_may_not_work);

            // Function1 must return a value, so the callback ends with Unit.INSTANCE.
            return Unit.INSTANCE;
        };
    }

    @Override
    public Integer getVersionCode() {
        return titleResId;
    }

    @Override
    public Integer getDescriptionResId() {
        return 26;
    }
}
