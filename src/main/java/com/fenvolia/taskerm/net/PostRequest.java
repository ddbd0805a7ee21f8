/*
 * A POST request whose string body is sent as is and whose reply is read as a String, using
 * StringErrorInfo for errors and no preset result.
 */
package com.fenvolia.taskerm.net;

import io.reactivex.Single;

import com.fenvolia.taskerm.util.StringErrorInfo;
import com.fenvolia.taskerm.util.TimedProgressReporter;

public class PostRequest extends BodyRequest<String, StringErrorInfo> {
    public PostRequest(String body, String url, Single<String> bodyFuture, TimedProgressReporter listener) {
        super(body, url, "POST", String.class, StringErrorInfo.class, bodyFuture, listener, null);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)body, "body");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)url, "url");
    }

    /**
     * Mask bit 4 sets bodyFuture to null and bit 8 sets listener to null.
     */
    public PostRequest(String body, String url, Single bodyFuture, TimedProgressReporter listener, int mask) {
        this(body, url, (mask & 4) != 0 ? (Single)null : bodyFuture, (mask & 8) != 0 ? (TimedProgressReporter)null : listener);
    }
}
