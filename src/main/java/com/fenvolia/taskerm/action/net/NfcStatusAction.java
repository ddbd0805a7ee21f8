/*
 * Registers an NFC status toggle with ToggleAction; its permission check asks for the
 * write-secure-settings set, whatever input it is given.
 */
package com.fenvolia.taskerm.action.net;

import android.content.Context;

import com.fenvolia.taskerm.action.ToggleAction;
import com.fenvolia.taskerm.action.ToggleState;
import com.fenvolia.taskerm.nfc.NFCTasker;
import com.fenvolia.taskerm.util.PermissionRequester;

import net.ixletro.android.taskerm.R;

/**
 * NFC on/off toggle backed by NFCTasker. Each call creates a controller from the given
 * context.
 */
public final class NfcStatusAction extends ToggleAction {
    /**
     * Read only by getVersionCode, which boxes it.
     */
    private final int titleResId;

    public NfcStatusAction() {
        super(317, 80, R.string.an_nfc_status, "nfc_status", context -> new NFCTasker(context));
        this.titleResId = 5126;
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
        // Neither the context nor the input, even a null one, changes this result.
        return PermissionRequester.Companion.getWriteSecureSettingsPermissions();
    }
}
