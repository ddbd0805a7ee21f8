/*
 * Defines a mobile data toggle on ToggleAction; the constructor supplies a factory that creates a
 * MobileDataController for whatever context it is given. createEdit and getHelper both route
 * through createMobileDataEdit, so either entry point yields a MobileDataToggleAction wired to the
 * base class's edit callback. Permissions depend on whether the device reports root.
 */
package com.fenvolia.taskerm.action.net;

import android.content.Context;

import com.fenvolia.taskerm.action.ToggleAction;
import com.fenvolia.taskerm.action.ToggleEdit;
import com.fenvolia.taskerm.action.ToggleState;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.net.MobileDataController;
import com.fenvolia.taskerm.util.PermissionRequester;

import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;
import net.ixletro.android.taskerm.StartupInit;

public final class MobileDataDirectAction extends ToggleAction {
    /**
     * Returned boxed by getVersionCode and used nowhere else.
     */
    private final int titleResId;

    public MobileDataDirectAction() {
        super(433, 80, R.string.an_mobile_data_status_direct, "mobile_data_direct", context -> new MobileDataController(context));
        this.titleResId = 5222;
    }

    @Override
    public ToggleEdit createEdit(ActionEdit actionEdit) {
        return createMobileDataEdit(actionEdit);
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit hasArgsEdit) {
        // The cast assumes an ActionEdit host; other HasArgsEdit types throw ClassCastException.
        return createMobileDataEdit((ActionEdit) hasArgsEdit);
    }

    @Override
    public String[] getPermissions(Context context, Object obj) {
        return getPermissions(context, (ToggleState) obj);
    }

    @Override
    public Integer getVersionCode() {
        return Integer.valueOf(this.titleResId);
    }

    public String[] getPermissions(Context context, ToggleState input) {
        // The second argument is true only when an input is given. If isRootedCached reports root,
        // superuser permissions are requested; otherwise write-secure-settings permissions are
        // requested.
        return StartupInit.isRootedCached(context, Boolean.valueOf(input != null)) ? PermissionRequester.Companion.getSuperuserPermissions() : PermissionRequester.Companion.getWriteSecureSettingsPermissions();
    }

    public MobileDataToggleAction createMobileDataEdit(ActionEdit actionEdit) {
        return new MobileDataToggleAction(actionEdit, this, getEditCallback());
    }
}
