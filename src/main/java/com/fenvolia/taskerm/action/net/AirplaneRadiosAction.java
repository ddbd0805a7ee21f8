/*
 * Defines an action whose value ends up in the Global settings entry "airplane_mode_radios", built
 * on SecureSettingsActionBase. The constructor passes the base class a FlaggedMessage descriptor.
 * At run time createHelper yields an EnabledNetworksAction, and in the editor getHelper yields a
 * NetActionBaseEdit; both receive this definition. getSecureSetting wraps whatever value string it
 * is given into a SettingValue for that entry.
 */
package com.fenvolia.taskerm.action.net;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.settings.SecureSettingsActionBase;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.securesettings.SettingValue;
import com.fenvolia.taskerm.securesettings.SettingsTable;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class AirplaneRadiosAction extends SecureSettingsActionBase {
    /**
     * Set once in the constructor and read only by getVersionCode, which returns it boxed.
     */
    private final int titleResId;

    public AirplaneRadiosAction() {
        super(new FlaggedMessage(323, R.string.an_airplane_radios, 80, 1, "airplane_radios", 3, R.string.an_bluetooth_status, "", 0, 1, 3, R.string.pl_cell, "", 0, 1, 3, R.string.pl_nfc, "", 0, 1, 3, R.string.pl_wifi, "", 0, 1, 3, R.string.pl_wimax, "", 0, 1));
        this.titleResId = 5139;
    }

    @Override
    public ActionRunner createHelper(ExecuteService service, Action action, Bundle taskVars) {
        return createExecute(service, action, taskVars);
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit hasArgsEdit) {
        // The cast assumes the host is an ActionEdit; any other HasArgsEdit throws
        // ClassCastException here.
        return createEdit((ActionEdit) hasArgsEdit);
    }

    @Override
    public Object createInput() {
        return newInput();
    }

    public NetActionBaseEdit createEdit(ActionEdit actionEdit) {
        return new NetActionBaseEdit(actionEdit, this);
    }

    public EnabledNetworksAction createExecute(ExecuteService executeService, Action action, Bundle bundle) {
        // The Bundle is accepted but not forwarded, so the runner gets only the service, the
        // action and this definition.
        return new EnabledNetworksAction(executeService, action, this);
    }

    @Override
    public Integer getVersionCode() {
        return Integer.valueOf(this.titleResId);
    }

    /**
     * Every toggle starts unset.
     */
    public NetworkToggles newInput() {
        return new NetworkToggles();
    }

    @Override
    public SettingValue getSecureSetting(Context context, String value) {
        // Only the value changes between calls; table, key and the other arguments are fixed, and
        // the context is ignored.
        return new SettingValue(SettingsTable.Global, "airplane_mode_radios", value, false, 0, 0, 48, null);
    }
}
