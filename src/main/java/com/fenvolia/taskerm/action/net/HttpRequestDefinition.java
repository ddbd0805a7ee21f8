/*
 * Defines an HTTP request action on ActionBase. Its descriptor labels method, URL, headers, query
 * parameters, body, a file to send, a file to save output to, timeout, and switches for trusting
 * any certificate, following redirects and using cookies. The host gets an HttpRequestAction
 * runner with the task-variable Bundle from createHelper, an HttpBodyFileEdit editor from
 * getHelper and a default HttpRequestParams from createInput. Permission checks combine the
 * internet and storage sets.
 */
package com.fenvolia.taskerm.action.net;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.PermissionRequester;

import kotlin.collections.ArraysKt;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class HttpRequestDefinition extends ActionBase {
    /**
     * Only getVersionCode reads this, returning it boxed.
     */
    private final int titleResId;

    public HttpRequestDefinition() {
        super(new FlaggedMessage(339, R.string.an_http_request, 80, 4, "http_request", 5, R.string.pl_output_variables, "", 1, 0, 0, R.string.pl_method, "", 0, 1, 1, R.string.pl_url, "t:3", 0, 1, 1, R.string.pl_headers, "t:3:?", 0, 0, 1, R.string.pl_query_parameters, "t:3:?", 0, 0, 1, R.string.pl_body, "t:3:?", 0, 0, 1, R.string.pl_file_to_send, "t:1:?", 0, 0, 1, R.string.pl_file_to_save_with_ouput, "t:1:?", 0, 0, 0, R.string.pl_timeout_seconds, "5:60:30", 0, 0, 3, R.string.pl_trust_any_cert, "", 0, 0, 3, R.string.pl_automatically_follow_redirects, "", 0, 0, 3, R.string.pl_use_cookies, "", 0, 0));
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
        // The input must be an HttpRequestParams or null, otherwise the cast throws
        // ClassCastException.
        return getPermissions(context, (HttpRequestParams) obj);
    }

    @Override
    public Object createInput() {
        return newInput();
    }

    /**
     * Every field takes its default.
     */
    public HttpRequestParams newInput() {
        return new HttpRequestParams();
    }

    public HttpRequestAction createExecute(ExecuteService service, Action action, Bundle taskVars) {
        return new HttpRequestAction(service, action, taskVars, this);
    }

    public HttpBodyFileEdit createEdit(ActionEdit actionEdit) {
        return new HttpBodyFileEdit(actionEdit, this);
    }

    @Override
    public Integer getVersionCode() {
        return Integer.valueOf(this.titleResId);
    }

    public String[] getPermissions(Context context, HttpRequestParams input) {
        // ArraysKt.plus returns a new array holding the internet permissions followed by the
        // storage permissions. The input is ignored, so storage is requested even when neither
        // file field is filled in.
        return ArraysKt.plus(PermissionRequester.Companion.getInternetPermissions(), PermissionRequester.Companion.getStoragePermissions());
    }

    public Integer getIconResId(Resources res, int version, Action action) {
        // Version 1 maps to the http_request_methods array and every other version to null; res
        // and action are unused.
        return version != 1 ? null : Integer.valueOf(R.array.http_request_methods);
    }
}
