/*
 * Defines the set-mobile-network-type action: its two arguments, default input, permissions,
 * version code and icon source. It also provides factories for a MobileNetworkAction runner and a
 * NetworkStateActionEdit editor. The untyped overrides cast their parameters to the typed forms
 * and delegate to them.
 */
package com.fenvolia.taskerm.action.net;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.fenvolia.taskerm.util.PermissionRequester;

import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.HasArgsEdit;

public final class SetMobileNetworkTypeAction extends com.fenvolia.taskerm.action.ActionBase {
    @Override
    public com.fenvolia.taskerm.helper.settingactions.ActionRunner createHelper(ExecuteService executeService, net.ixletro.android.taskerm.Action action, Bundle bundle) {
        return this.createAction(executeService, action, bundle);
    }

    @Override
    public com.fenvolia.taskerm.helper.ActionArgsHelper getHelper(HasArgsEdit hasArgsEdit) {
        // The cast requires an ActionEdit host; any other HasArgsEdit throws ClassCastException.
        return this.createActionEdit((ActionEdit) hasArgsEdit);
    }

    @Override
    public String[] getPermissions(Context context, Object o) {
        // Casts to MobileNetworkInput; any other type throws ClassCastException.
        return this.getPermissions(context, (MobileNetworkInput) o);
    }

    @Override
    public Integer getIconResId(Resources resources, int i, net.ixletro.android.taskerm.ElementHost elementHost) {
        // The host is cast to Action, so any other ElementHost throws ClassCastException.
        return this.getSourceArrayId(resources, i, (net.ixletro.android.taskerm.Action) elementHost);
    }

    @Override
    public Object createInput() {
        return (Object) this.createDefaultArgs();
    }

    @Override
    public Integer getVersionCode() {
        return 5222;
    }

    public MobileNetworkInput createDefaultArgs() {
        // Default input leaves both fields null.
        MobileNetworkInput args = new MobileNetworkInput();
        return args;
    }

    public MobileNetworkAction createAction(ExecuteService service, net.ixletro.android.taskerm.Action action, Bundle taskVars) {
        return new MobileNetworkAction(service, action, taskVars, this);
    }

    public NetworkStateActionEdit createActionEdit(ActionEdit actionEdit) {
        return new NetworkStateActionEdit(actionEdit, this);
    }

    public Integer getSourceArrayId(Resources res, int i, net.ixletro.android.taskerm.Action action) {
        // Only argument 0 has a source array: i = 0 gives mobile_network_type_sources, while i = 1
        // or any other index gives null.
        Integer arrayId = (i != 0) ? null : Integer.valueOf(net.ixletro.android.taskerm.R.array.mobile_network_type_sources);
        return arrayId;
    }

    public String[] getPermissions(Context context, MobileNetworkInput input) {
        // The input is ignored; the permissions are always the superuser-or-ADB set.
        String[] permissions = PermissionRequester.Companion.getSuperuserOrAdbPermissions();
        return permissions;
    }

    public SetMobileNetworkTypeAction() {
        // Declares two arguments in order, the type and the SIM card, each with its label resource
        // and spec string.
        super(
                new net.ixletro.android.taskerm.FlaggedMessage(363, net.ixletro.android.taskerm.R.string.an_set_mobile_network_type, 80, 4, "set_mobile_network_type", 0,
                        net.ixletro.android.taskerm.R.string.pl_type, "", 0, 1, 1, net.ixletro.android.taskerm.R.string.pl_sim_card, "simc:1:?", 0, 0));
    }
}
