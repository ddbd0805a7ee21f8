package com.fenvolia.taskerm.action.net;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.net.BodyRequest;
import com.fenvolia.taskerm.net.ContentPostRequest;
import com.fenvolia.taskerm.net.ContentRequest;
import com.fenvolia.taskerm.net.HttpRequest;
import com.fenvolia.taskerm.net.NetUtil;
import com.fenvolia.taskerm.net.PathUpload;
import com.fenvolia.taskerm.net.ResponseInfo;
import com.fenvolia.taskerm.util.FileUtils;
import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.StringErrorInfo;
import com.fenvolia.taskerm.util.TextUtils2;
import com.fenvolia.taskerm.util.ThrowableErrorInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.AppUtil;
import net.ixletro.android.taskerm.ExecuteService;

@TargetApi(28)
public final class HttpRequestAction extends ActionRunner<HttpRequestParams> {

    @Override
    public Result execute(HttpRequestParams httpRequestParams) {
        String str;
        HttpMethod method = httpRequestParams.getMethod();
        if (method != null && (str = method.name()) != null) {
            String urlWithQueryParameters = httpRequestParams.getUrlWithQueryParameters();
            if (urlWithQueryParameters != null) {
                String url;
                if (!kotlin.text.StringsKt.startsWith(urlWithQueryParameters, "http", false)) {
                    url = "https://" + urlWithQueryParameters;
                } else {
                    url = urlWithQueryParameters;
                }
                String body = httpRequestParams.getRealBody();
                String file = httpRequestParams.getRealFile();
                String prefix = null;
                // A file given as "prefix:path" is split into its two parts
                if (!(file == null || !kotlin.text.StringsKt.contains((CharSequence) file, (CharSequence) ":", false))) {
                    List<String> parts = kotlin.text.StringsKt.split((CharSequence) file, new String[]{":"}, false, 0);
                    String path = parts.get(1);
                    prefix = parts.get(0);
                    file = path;
                }
                // Only local paths are resolved against the action's path context; if resolution
                // fails, file becomes null and no upload is sent.
                if (TextUtils2.isLocalPath(file)) {
                    File resolved = getService().resolveFile(file, getAction().getPathContext(), false, true, false);
                    file = resolved != null ? resolved.getAbsolutePath() : null;
                }
                String fileOutput = httpRequestParams.getFileOutput();
                File outputFile = fileOutput != null ? FileUtils.getSdCardFile(fileOutput) : null;
                // The response type picks the result: a String body in memory, or a File when an
                // output path is set.
                Class cls = outputFile == null ? String.class : File.class;
                HttpRequest httpRequest = null;
                // Body and file gives a multipart-style post, file alone a content request,
                // neither a plain request.
                if (body != null) {
                    httpRequest = file != null ? new ContentPostRequest(new PathUpload(file, prefix), body, url, str, cls, StringErrorInfo.class, null, null, outputFile) : new BodyRequest(body, url, str, cls, StringErrorInfo.class, null, null, outputFile);
                } else if (file != null) {
                    httpRequest = new ContentRequest(new PathUpload(file, prefix), url, str, cls, StringErrorInfo.class, null, null, outputFile);
                }
                if (httpRequest == null) {
                    httpRequest = new HttpRequest(url, str, cls, StringErrorInfo.class, outputFile, null, null, null, null, null, false, false, 4032);
                }
                String headers = httpRequestParams.getHeaders();
                HashMap hashMap = headers != null ? HttpUtil.parseHeaders(headers) : null;
                if (hashMap == null) {
                    hashMap = new HashMap();
                }
                // A default user agent is added only when the caller's headers don't set one, so
                // an explicit header wins.
                if (hashMap.get(NetUtil.getUserAgentHeader()) == null) {
                    String userAgentHeader = NetUtil.getUserAgentHeader();
                    String userAgent = AppUtil.getUserAgent(true);
                    hashMap.put(userAgentHeader, userAgent);
                }
                httpRequest.setHeaders(hashMap);
                Boolean trustAnyCertificate = httpRequestParams.getTrustAnyCertificate();
                httpRequest.setTrustAnyCertificate(trustAnyCertificate != null ? trustAnyCertificate.booleanValue() : false);
                Boolean followRedirects = httpRequestParams.getFollowRedirects();
                httpRequest.setFollowRedirects(followRedirects != null ? followRedirects.booleanValue() : false);
                Context context = (Context) getService();
                Boolean useCookies = httpRequestParams.getUseCookies();
                httpRequest.setContext(context, useCookies != null ? useCookies.booleanValue() : false);
                // The response info is created before execution so a failure result can still
                // report whatever status and headers were captured.
                ResponseInfo responseInfo = new ResponseInfo(null, null, null, null, 15, null);
                Object obj;
                try {
                    obj = httpRequest.executeWith(responseInfo).timeout(httpRequestParams.getTimeoutMs(), TimeUnit.MILLISECONDS).blockingGet();
                } catch (Throwable th) {
                    return new GenericResult(false, new HttpDataOutput(th.getMessage(), responseInfo), new ThrowableErrorInfo(th));
                }
                Long contentLength = responseInfo.getContentLength();
                // -1 or missing means the server sent no length, so the payload size is used:
                // string characters, file bytes, otherwise 0.
                if (contentLength == null || contentLength.longValue() == -1) {
                    responseInfo.setContentLength(obj instanceof String ? Long.valueOf(((String) obj).length()) : obj instanceof File ? Long.valueOf(((File) obj).length()) : Long.valueOf(0L));
                }
                // If the payload is neither String nor File, output is null but the result still
                // reports success.
                HTTPRequestOutput output = obj instanceof String ? new HttpDataOutput((String) obj, responseInfo) : obj instanceof File ? new HTTPRequestOutput(responseInfo, (File) obj) : null;
                return new GenericResult(true, output, null);
            }
            return Results.errorMessage("No URL specified");
        }
        return Results.errorMessage("No HTTP method specified");
    }

    public HttpRequestAction(ExecuteService executeService, Action action, Bundle bundle, ActionBase<HttpRequestParams, ?, ?> actionBase) {
        super(executeService, action, bundle, actionBase);
    }
}
