/*
 * Defines an NFC tag write action on ActionBase. Its descriptor labels output variables, a payload
 * to write and a payload type. createHelper builds an NfcTagAction runner with the task-variable
 * Bundle, and getHelper builds a NetPayloadEditHelper editor; both receive this definition.
 * createInput supplies a default NfcWriteParams, and permission checks resolve to the NFC set.
 */
package com.fenvolia.taskerm.action.net;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.PermissionRequester;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class NfcTagDefinition extends ActionBase {
    /**
     * Only getVersionCode reads this, returning it boxed.
     */
    private final int titleResId;

    public NfcTagDefinition() {
        super(new FlaggedMessage(330, R.string.an_nfc_tag, 80, 4, "nfc_tag", 5, R.string.pl_output_variables, "", 1, 0, 1, R.string.payload_to_write, "t:1:?", 0, 1, 1, R.string.payload_type, "t:1:?", 0, 1));
        this.titleResId = 5163;
    }

    @Override
    public ActionRunner createHelper(ExecuteService service, Action action, Bundle taskVars) {
        return createExecute(service, action, taskVars);
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit hasArgsEdit) {
        // A host that is not an ActionEdit makes this cast throw ClassCastException.
        return createEdit((ActionEdit) hasArgsEdit);
    }

    @Override
    public String[] getPermissions(Context context, Object obj) {
        // Accepts only an NfcWriteParams or null; any other object fails the cast.
        return getPermissions(context, (NfcWriteParams) obj);
    }

    @Override
    public Object createInput() {
        return newInput();
    }

    /**
     * Every field takes its default.
     */
    public NfcWriteParams newInput() {
        return new NfcWriteParams();
    }

    public NfcTagAction createExecute(ExecuteService executeService, Action action, Bundle bundle) {
        // The runner receives this definition along with the service, action and task-variable
        // Bundle, so it can read the descriptor registered in the constructor.
        return new NfcTagAction(executeService, action, bundle, this);
    }

    public NetPayloadEditHelper createEdit(ActionEdit actionEdit) {
        return new NetPayloadEditHelper(actionEdit, this);
    }

    @Override
    public Integer getVersionCode() {
        return Integer.valueOf(this.titleResId);
    }

    public String[] getPermissions(Context context, NfcWriteParams input) {
        // The input is ignored; every call returns the NFC permission set.
        return PermissionRequester.Companion.getNfcPermissions();
    }
}
