/*
 * Obtains HTTP authentication headers and returns them as text. execute builds an authenticator
 * from the input and waits up to timeoutMs for its auth info. The resulting HeaderSetter writes
 * its headers into an empty map, and the entries are joined into "name:value" lines.
 */
package com.fenvolia.taskerm.action.net;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.net.auth.AuthSource;
import com.fenvolia.taskerm.net.auth.HeaderSetter;
import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;

import java.util.HashMap;
import java.util.Map;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;

@TargetApi(28)
public final class HttpAuthenticateAction extends ActionRunner<HTTPAuthInput> {

    @Override
    public Result execute(HTTPAuthInput httpAuthInput) {
        AuthSource authenticator;
        try {
            authenticator = httpAuthInput.getAuthenticator((Context) getService());
        } catch (Throwable th) {
            return Results.errorMessage(th.getMessage());
        }
        HeaderSetter headerSetter = (HeaderSetter) authenticator.getAuthInfo(httpAuthInput.getTimeoutMs()).blockingGet();
        HashMap hashMap = new HashMap();
        headerSetter.applyHeaders(hashMap);
        // Lines come in HashMap iteration order, not the order in which the headers were set, and
        // are separated by a single newline.
        return new GenericResult(true, new HTTPAuthOutput(kotlin.collections.CollectionsKt.joinToString((Iterable) kotlin.collections.MapsKt.toList((Map) hashMap), "\n", "", "", -1, "...", HeaderPairFormatter.INSTANCE)), null);
    }

    public HttpAuthenticateAction(ExecuteService executeService, Action action, Bundle bundle, ActionBase<HTTPAuthInput, ?, ?> actionBase) {
        super(executeService, action, bundle, actionBase);
    }
}
