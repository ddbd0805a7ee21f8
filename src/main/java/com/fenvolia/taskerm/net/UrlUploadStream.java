/*
 * Upload content read from a URL. The stream length and the URL check are each computed once, on
 * first request, and then reused. openStream opens the URL through NetUtil on each call, and the
 * MD5 checksum is an empty string.
 */
package com.fenvolia.taskerm.net;

import io.reactivex.Single;

import android.content.Context;

import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;

import java.io.InputStream;

public final class UrlUploadStream extends UploadContent {
    private final Context context;

    public final String getUrl() {
        return this.url;
    }

    private final String url;
    private final kotlin.Lazy streamLengthLazy$delegate;
    private final kotlin.Lazy validityLazy$delegate;

    public UrlUploadStream(Context context, String url, String contentType) {
        super(contentType, null);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)url, "url");
        this.context = context;
        this.url = url;
        // The length lookup goes through NetUtil only when getStreamLength is first called, for
        // example when a request starts its progress timer.
        this.streamLengthLazy$delegate = kotlin.LazyKt.lazy((kotlin.jvm.functions.Function0) () -> NetUtil.getContentLength(getUrl()));
        this.validityLazy$delegate = kotlin.LazyKt.lazy((kotlin.jvm.functions.Function0) () -> {
            if (getUrl().length() == 0) {
                return (Result) new MessageError("Can't upload from empty URL");
            }
            if (!kotlin.text.StringsKt.startsWith(getUrl(), "http", false)) {
                return (Result) new MessageError(getUrl() + " is not a valid URL");
            }
            return (Result) new SuccessResult();
        });
    }

    /**
     * Mask bit 4 sets contentType to null. The two-argument constructor passes 4, so it creates
     * content without a content type.
     */
    public UrlUploadStream(Context context, String url, String contentType, int mask) {
        this(context, url, (mask & 4) != 0 ? (String) null : contentType);
    }

    public UrlUploadStream(Context context, String url) {
        this(context, url, null, 4);
    }

    @Override
    public InputStream openStream(boolean lookupContentType) {
        return NetUtil.openStream(this.url);
    }

    @Override
    public Single<String> getMd5Checksum() {
        return Single.just("");
    }

    @Override
    public Long getStreamLength() {
        return (Long)streamLengthLazy$delegate.getValue();
    }

    @Override
    public Result isValid() {
        return (Result)validityLazy$delegate.getValue();
    }
}
