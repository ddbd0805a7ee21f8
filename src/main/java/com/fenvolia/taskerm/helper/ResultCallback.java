/*
 * Receives a PermissionRequester together with a MessageError when a result is delivered.
 */
package com.fenvolia.taskerm.helper;

import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.PermissionRequester;

public interface ResultCallback {
    void onResult(PermissionRequester permissionRequester, MessageError messageError);
}
