/*
 * Defines an HTTP authentication action on ActionBase. Its FlaggedMessage lists labelled arguments
 * for method, client id and secret, code and refresh endpoints, scopes, reauthentication, timeout,
 * user name and password. The host gets an HttpAuthenticateAction runner from createHelper, an
 * AuthFieldsEdit editor from getHelper and an empty HTTPAuthInput from createInput. Permission and
 * icon lookups go through typed overloads that take an HTTPAuthInput and an Action.
 */
package com.fenvolia.taskerm.action.net;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.PermissionRequester;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class HttpAuthAction extends ActionBase {
    /**
     * Read only by getVersionCode, which returns it boxed.
     */
    private final int titleResId;

    public HttpAuthAction() {
        super(new FlaggedMessage(351, R.string.an_http_auth, 80, 4, "http_auth", 5, R.string.pl_output_variables, "", 1, 0, 0, R.string.pl_method, "", 0, 1, 1, R.string.pl_client_id, "t:1", 0, 0, 1, R.string.pl_client_secret, "t:1", 1, 0, 1, R.string.pl_endpoint_code, "t:1", 0, 0, 1, R.string.pl_endpoint_refresh, "t:1", 0, 0, 1, R.string.pl_scopes, "t:3:?", 0, 0, 3, R.string.pl_reauthenticate, "", 0, 0, 0, R.string.pl_timeout_seconds, "5:60:30", 0, 0, 1, R.string.pl_user_name, "t:1", 0, 0, 1, R.string.pl_password, "t:1", 0, 0));
        this.titleResId = 5181;
    }

    @Override
    public ActionRunner createHelper(ExecuteService service, Action action, Bundle taskVars) {
        return createExecute(service, action, taskVars);
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit hasArgsEdit) {
        return createEdit((ActionEdit) hasArgsEdit);
    }

    @Override
    public Integer getIconResId(Resources res, int version, ElementHost elementHost) {
        return getIconResId(res, version, (Action) elementHost);
    }

    @Override
    public String[] getPermissions(Context context, Object obj) {
        // The generic input must be an HTTPAuthInput or null; any other type throws
        // ClassCastException before the typed overload runs.
        return getPermissions(context, (HTTPAuthInput) obj);
    }

    @Override
    public Object createInput() {
        return newInput();
    }

    public HTTPAuthInput newInput() {
        return new HTTPAuthInput();
    }

    public HttpAuthenticateAction createExecute(ExecuteService executeService, Action action, Bundle bundle) {
        return new HttpAuthenticateAction(executeService, action, bundle, this);
    }

    public AuthFieldsEdit createEdit(ActionEdit actionEdit) {
        // The editor is tied to this definition, so changes to the descriptor's argument order
        // must stay in step with what AuthFieldsEdit expects.
        return new AuthFieldsEdit(actionEdit, this);
    }

    @Override
    public Integer getVersionCode() {
        return Integer.valueOf(this.titleResId);
    }

    public String[] getPermissions(Context context, HTTPAuthInput input) {
        // The result does not depend on the input: every call, including one with a null input,
        // asks for the internet permission set.
        return PermissionRequester.Companion.getInternetPermissions();
    }

    public Integer getIconResId(Resources res, int version, Action action) {
        // Version 1 gives the http_auth_methods array; any other version returns null.
        return version != 1 ? null : Integer.valueOf(R.array.http_auth_methods);
    }
}
