/*
 * Ties the secure-settings editor to NetworkToggles input; it adds no behaviour beyond passing
 * both arguments to the parent.
 */
package com.fenvolia.taskerm.action.net;

import net.ixletro.android.taskerm.ActionEdit;

public final class NetActionBaseEdit extends com.fenvolia.taskerm.action.settings.SecureSettingsEdit<NetworkToggles> {
    public NetActionBaseEdit(ActionEdit actionEdit, com.fenvolia.taskerm.action.settings.SecureSettingsActionBase<NetworkToggles> actionBase) {
        super(actionEdit, actionBase);
    }
}
