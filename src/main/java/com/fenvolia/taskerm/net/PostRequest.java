package com.fenvolia.taskerm.net;

import a.a.l_2;

import com.fenvolia.taskerm.util.StringErrorInfo;
import com.fenvolia.taskerm.util.TimedProgressReporter;

/**
 * POST whose string body is sent as is and whose result and error are plain strings.
 */
public class PostRequest extends BodyRequest<String, StringErrorInfo> {
    public PostRequest(String body, String url, l_2<String> bodyFuture, TimedProgressReporter listener) {
        super(body, url, "POST", String.class, StringErrorInfo.class, bodyFuture, listener, null);
        b.f.b.k.b((Object)body, "body");
        b.f.b.k.b((Object)url, "url");
    }

    /**
     * Bit 4 of mask omits bodyFuture and bit 8 omits listener; both then become null.
     */
    public PostRequest(String body, String url, l_2 bodyFuture, TimedProgressReporter listener, int mask) {
        this(body, url, (mask & 4) != 0 ? (l_2)null : bodyFuture, (mask & 8) != 0 ? (TimedProgressReporter)null : listener);
    }
}
