/*
 * Writes a comma-separated list of the network kinds that are switched on. Each flag in
 * NetworkToggles goes through a NetworkNameCollector that fills a shared list, and the joined text
 * is stored through the parent's setString.
 */
package com.fenvolia.taskerm.action.net;

import com.fenvolia.taskerm.action.settings.SecureSettingsActionBase;
import com.fenvolia.taskerm.helper.settingactions.SettingWriteAction;
import com.fenvolia.taskerm.util.Result;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

import net.ixletro.android.taskerm.ExecuteService;

public final class EnabledNetworksAction extends SettingWriteAction<NetworkToggles> {
    public EnabledNetworksAction(ExecuteService executeService, net.ixletro.android.taskerm.Action action, SecureSettingsActionBase<NetworkToggles> baseClass) {
        // the last constructor argument is left at its default value
        super(executeService, action, baseClass);
    }

    @Override
    public Result execute(NetworkToggles networkToggles) {
        // Names are added in a fixed order (bluetooth, nfc, wifi, wimax, cell), so wifi and cell
        // both true give "wifi,cell".
        ArrayList names = new ArrayList();
        NetworkNameCollector networkNameCollector = new NetworkNameCollector(names);
        networkNameCollector.addIfEnabled("bluetooth", networkToggles.getBluetooth());
        networkNameCollector.addIfEnabled("nfc", networkToggles.getNfc());
        networkNameCollector.addIfEnabled("wifi", networkToggles.getWifi());
        networkNameCollector.addIfEnabled("wimax", networkToggles.getWimax());
        networkNameCollector.addIfEnabled("cell", networkToggles.getCell());
        // A limit of -1 means the list is never cut short, so the "..." suffix never appears.
        return setString(CollectionsKt.joinToString(names, ",", "", "", -1, "...", null));
    }

}
