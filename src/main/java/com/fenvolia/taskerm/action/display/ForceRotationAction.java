/*
 * Implements a forced-rotation action by writing the System setting accelerometer_rotation.
 * toRotationValue maps the incoming mode value, and getSecureSetting wraps the result in a
 * SettingValue. Execution runs through ForceRotationAction2 and editing through
 * OverlayPermissionEdit. The permissions it needs depend on the alternativeMethod flag in
 * RotationOptions.
 */
package com.fenvolia.taskerm.action.display;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.fenvolia.taskerm.action.settings.SecureSettingsActionBase;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.securesettings.SettingValue;
import com.fenvolia.taskerm.securesettings.SettingsTable;
import com.fenvolia.taskerm.util.PermissionRequester;
import com.fenvolia.taskerm.util.TaskerExtensions;

import kotlin.collections.ArraysKt;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class ForceRotationAction extends SecureSettingsActionBase {
    private final int titleResId;

    public ForceRotationAction() {
        super(
                new FlaggedMessage(
                        318, R.string.an_force_rotation, 40,
                        4,
                        "force_rotation",
                        0,
                        R.string.pl_mode,
                        "",
                        0,
                        1,
                        3,
                        R.string.pl_alternative_method,
                        "",
                        0,
                        0
                )
        );
        titleResId = 5126;
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit edit) {
        return buildEdit((ActionEdit) edit);
    }

    public OverlayPermissionEdit buildEdit(ActionEdit actionEdit) {
        return new OverlayPermissionEdit(actionEdit, this);
    }

    @Override
    public Object createInput() {
        return buildArgs();
    }

    public RotationOptions buildArgs() {
        // Mask 3 sets bits 1 and 2, so the first two RotationOptions parameters take their
        // defaults rather than the nulls passed.
        return new RotationOptions(null, null, 3, null);
    }

    @Override
    public ActionRunner createHelper(ExecuteService service, Action action, Bundle taskVars) {
        return buildExecute(service, action, taskVars);
    }

    public ForceRotationAction2 buildExecute(ExecuteService service, Action action, Bundle taskVars) {
        return new ForceRotationAction2(service, action, this);
    }

    @Override
    public Integer getIconResId(Resources resources, int flags, ElementHost element) {
        return getSources(resources, flags, (Action) element);
    }

    public Integer getSources(Resources res, int flags, Action action) {
        return R.array.force_rotation_sources;
    }

    @Override
    public String[] getPermissions(Context context, Object args) {
        // args must be a RotationOptions or null, or the cast throws ClassCastException.
        return buildOptions(context, (RotationOptions) args);
    }

    public String[] buildOptions(Context context, RotationOptions args) {
        String[] r;
        // A null args object yields a null flag rather than a NullPointerException; isTrue then
        // decides how null counts.
        Boolean alternativeMethod = args != null ? args.getAlternativeMethod() : null;
        if (TaskerExtensions.isTrue(alternativeMethod)) {
            // With the alternative method, both permission arrays are joined with the overlay
            // entries first, so both groups are requested.
            r = ArraysKt.plus(PermissionRequester.Companion.getOverlayPermissions(), PermissionRequester.Companion.getWriteSecureSettingsPermissions());
        } else {
            // Otherwise only the write-settings permissions are returned, without the
            // secure-settings set.
            r = PermissionRequester.Companion.getWriteSettingsPermissions();
        }
        return r;
    }

    @Override
    public Integer getVersionCode() {
        return titleResId;
    }

    private String toRotationValue(String value) {
        // Inverts the mode: "0" maps to "1", and every other string, including the empty one, maps
        // to "0"; a null value throws NullPointerException at the switch.
        switch (value) {
            case "0":
                return "1";
            default:
                return "0";
        }
    }

    @Override
    public SettingValue getSecureSetting(Context context, String value) {
        // The setting lives in the System table; for example, value "0" writes
        // accelerometer_rotation=1 and value "1" writes 0.
        return new SettingValue(SettingsTable.System, "accelerometer_rotation", toRotationValue(value), false, 0, 0, 48, null);
    }
}
