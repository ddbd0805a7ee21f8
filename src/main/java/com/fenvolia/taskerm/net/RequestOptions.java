/*
 * Mutable holder of per-request settings: timeout, extra headers, content length and a cookie
 * callback, each of which may be null.
 */
package com.fenvolia.taskerm.net;

import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RequestOptions {
   private Integer timeout;
   private CookieJar callback;
   private Map<String, String> headers;
   private Long contentLength;

   public final Integer getTimeout() {
      return this.timeout;
   }

   public final void setCallback(CookieJar callback) {
      this.callback = callback;
   }

   public final void setTimeout(Integer timeout) {
      this.timeout = timeout;
   }

   public final void setContentLength(Long contentLength) {
      this.contentLength = contentLength;
   }

   public final void setHeaders(Map<String, String> headers) {
      this.headers = headers;
   }

   public final Map<String, String> getHeaders() {
      return this.headers;
   }

   public final Long getContentLength() {
      return this.contentLength;
   }

   public final CookieJar getCallback() {
      return this.callback;
   }

   public RequestOptions(Integer timeout, Map<String, String> headers, Long contentLength, CookieJar callback) {
      this.timeout = timeout;
      this.headers = headers;
      this.contentLength = contentLength;
      this.callback = callback;
   }

   // Default-argument constructor: every bit set in defaultMask replaces the matching argument with null
   public RequestOptions(Integer timeout, Map headers, Long contentLength, CookieJar callback, int defaultMask, DefaultConstructorMarker marker) {
      // Bit 1 clears timeout, 2 headers, 4 contentLength and 8 callback; the marker argument is
      // not used.
      this((defaultMask & 1) != 0 ? null : timeout, (defaultMask & 2) != 0 ? null : headers,
            (defaultMask & 4) != 0 ? null : contentLength, (defaultMask & 8) != 0 ? null : callback);
   }

   public RequestOptions() {
      // Mask 15 is 1+2+4+8, so every argument is replaced and all four options start out null.
      this(null, null, null, null, 15, null);
   }
}
