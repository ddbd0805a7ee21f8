/*
 * Binds the shared permission-activity helper to the CreateKeyStore screen and adds nothing of its
 * own.
 */
package com.fenvolia.taskerm.helper.edit;

import com.fenvolia.taskerm.helper.PermissionActivityHelper;

import net.ixletro.android.taskerm.CreateKeyStore;

public final class CallbackHelper extends PermissionActivityHelper<CreateKeyStore> {

    public CallbackHelper(CreateKeyStore activity) {
        super(activity);
    }
}
