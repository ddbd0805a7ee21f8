/*
 * Describes a display-size action. The constructor registers its FlaggedMessage metadata, and the
 * overrides hand out the pieces the framework asks for. createInput gives an empty DisplayOptions,
 * getHelper wraps the editor in a DisplaySizeEdit, and createHelper builds a DisplaySizeExecute
 * from the service, action, task variables and this action. Permissions are always the
 * write-secure-settings set.
 */
package com.fenvolia.taskerm.action.display;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.PermissionRequester;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class DisplayDensityAction extends ActionBase {
    private final int titleResId;
    private final int descriptionResId;

    public DisplayDensityAction() {
        super(
                new FlaggedMessage(
                        316,
                        R.string.an_display_density,
                        40,
                        4,
                        "display_density",
                        0,
                        R.string.pl_size,
                        "",
                        0,
                        1,
                        1,
                        R.string.pl_manual,
                        "t:1:?",
                        0,
                        1
                )
        );
        titleResId = 5126;
        descriptionResId = 24;
    }

    @Override
    public Object createInput() {
        // The Object-typed override delegates to buildArgs, which returns the concrete
        // DisplayOptions type.
        return buildArgs();
    }

    public DisplayOptions buildArgs() {
        // Mask 3 sets bits 1 and 2, so the first two constructor parameters take their defaults
        // instead of the nulls passed here.
        return new DisplayOptions(null, null, 3, null);
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit edit) {
        // The HasArgsEdit must be an ActionEdit, or the cast throws ClassCastException.
        return buildEdit((ActionEdit) edit);
    }

    public DisplaySizeEdit buildEdit(ActionEdit actionEdit) {
        return new DisplaySizeEdit(actionEdit, this);
    }

    @Override
    public ActionRunner createHelper(
            ExecuteService service,
            Action action,
            Bundle taskVars
    ) {
        return buildExecute(service, action, taskVars);
    }

    public DisplaySizeExecute buildExecute(
            ExecuteService service,
            Action action,
            Bundle taskVars
    ) {
        return new DisplaySizeExecute(service, action, taskVars, this);
    }

    @Override
    public String[] getPermissions(Context context, Object args) {
        // Casting args to DisplayOptions throws if an object of another type arrives; the typed
        // method reads neither argument.
        return buildOptions(context, (DisplayOptions) args);
    }

    public String[] buildOptions(Context context, DisplayOptions args) {
        return PermissionRequester.Companion.getWriteSecureSettingsPermissions();
    }

    @Override
    public Integer getVersionCode() {
        return titleResId;
    }

    @Override
    public Integer getIconResId(Resources resources, int flags, ElementHost element) {
        // The icon request is answered with the display_density_sources array resource whatever
        // the flags or element are; element must be an Action for the cast to pass.
        return getSources(resources, flags, (Action) element);
    }

    public Integer getSources(Resources res, int flags, Action action) {
        return R.array.display_density_sources;
    }

    @Override
    public Integer getDescriptionResId() {
        return descriptionResId;
    }
}
