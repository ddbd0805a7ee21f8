/*
 * Performs one blocking HTTP exchange described by a request object and turns the response body
 * into a typed result, with an Rx wrapper for async callers. doHttpSync builds the connection from
 * args (method, auth header, cookies, custom headers, optional trust-all TLS) and reads the body
 * through args.resultConverter. It then reports response code, headers, length and cookies to an
 * optional listener. If redirects are enabled and a Location header exists, it rewrites args.url
 * and args.method and recurses. On failure it parses the error stream into args.errorClass and
 * throws after notifying the listener.
 */
package com.fenvolia.taskerm.net

import io.reactivex.Single
import com.fenvolia.taskerm.rx.RxUtils
import com.fenvolia.taskerm.util.ErrorInfo
import com.fenvolia.taskerm.util.MessageError
import com.fenvolia.taskerm.util.Result
import com.fenvolia.taskerm.util.SuccessResult
import com.fenvolia.taskerm.util.readErrorPayload
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.zip.GZIPInputStream
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

open class HttpRequest2<TArgs : HttpRequest<TResult, TResultError>, TResult, TResultError : ErrorInfo>(
    val args: TArgs
) {
    /**
     * Checked at the start of every doHttpSync call; a MessageError aborts before any connection
     * is opened. Subclasses may override it.
     */
    protected open val state: Result = SuccessResult()

    companion object {
        // Accepts any host name; only used when the request asks to trust all hosts
        private object AllowAllHostnameVerifier : HostnameVerifier {
            override fun verify(s: String?, sslSession: SSLSession?): Boolean {
                return true
            }
        }
    }

    /**
     * Hook run after the connection is configured and before the body is read; by default it
     * resets the request listener's progress to 0.
     */
    open fun HttpURLConnection.onConnected() {
        args.listener?.onProgress(0)
    }

    /**
     * Wraps the synchronous call in a Single via RxUtils, so the work is deferred into the Single.
     */
    fun doHttp(listener: HttpRequestListener? = null): Single<TResult> = RxUtils.createSingle { doHttpSync(listener) }

    fun doHttpSync(listener: HttpRequestListener? = null): TResult {
        // Local copy lets the smart cast to MessageError work on an open property.
        val state = state
        if (state is MessageError) {
            throw RuntimeException(state.message)
        }
        val url = URL(args.url)
        val isHttps = args.url.startsWith("https://")
        // Trust-all only applies to https URLs; for plain http the flag is ignored.
        val shouldTrustAll = isHttps && args.isTrustAnyCertificate
        val isCacheUsed = args.isCacheUsed()

        return NetUtil.runWithTrustAll(shouldTrustAll) {
            val conn = url.openConnection() as HttpURLConnection
            // Redirects are followed manually below, so cookies can be captured and
            // args.isFollowRedirects honoured.
            conn.instanceFollowRedirects = false
            conn.requestMethod = args.method
            NetUtil.addAuthHeader(conn, url)
            // Blocks on bodyFuture; its value becomes a bearer authorization header, not a request
            // body.
            args.bodyFuture?.blockingGet()?.let { body ->
                val (headerName, headerValue) = NetUtil.bearerAuth(body)
                conn.setRequestProperty(headerName, headerValue)
            }

            if (isCacheUsed) {
                val cookies =
                    NetUtil.loadCookies(args.requireContext("cookies"), args.url)
                if (cookies.isNotEmpty()) {
                    conn.setRequestProperty("Cookie", cookies.toString())
                }
            }
            // Custom headers are set after cookies, so a "Cookie" entry here replaces the loaded
            // cookies.
            args.headers?.forEach { (key, value) ->
                conn.setRequestProperty(key, value)
            }

            // Runs after the standard headers, so the configurer can override them.
            args.connectionConfigurer?.invoke(conn)
            if (shouldTrustAll) {
                (conn as HttpsURLConnection).hostnameVerifier = AllowAllHostnameVerifier
                // it is the socket factory that runWithTrustAll passes into this block.
                conn.sslSocketFactory = it
            }

            conn.onConnected()

            var response: InputStream? = null
            try {
                try {
                    val requestListener = args.listener
                    val contentLength =
                        if (requestListener != null || listener != null) NetUtil.getContentLength(conn) else null
                    requestListener?.let {
                        listener?.onContentLength(contentLength)
                        // A known length of 0 skips progress setup; an unknown (null) length still
                        // sets it up.
                        if (contentLength == null || contentLength != 0L) {
                            it.setDuration(contentLength)
                            it.onProgress(0)
                        }
                    }

                    response =
                        if (conn.contentEncoding?.lowercase(Locale.getDefault()) == "gzip") GZIPInputStream(conn.inputStream)
                        else conn.inputStream

                    // Falls back from the response type to the request's own content-type header,
                    // then to a generic binary type.
                    val contentType = (conn.contentType
                        ?: args.headers?.get(NetUtil.getContentTypeHeader())
                        ?: "application/octet-stream")

                    val fileName = NetUtil.getFileName(conn)
                    val resultConverted = args.resultConverter.read(
                        response,
                        requestListener,
                        contentType,
                        fileName
                    )

                    // Lazy, so the header map is built once and shared by the listener and the
                    // redirect lookup.
                    val headers = lazy { NetUtil.getHeadersMap(conn) }
                    listener?.onResponseCode(conn.responseCode)
                    listener?.onHeaders(headers.value)
                    listener?.onContentLength(contentLength)

                    if (isCacheUsed) {
                        args.getCookiesFor(conn.headerFields.get("Set-Cookie"))
                    }

                    listener?.onCookies(args.cookies)
                    var redirectUrl = headers.value.get("Location")
                    // Relative redirect locations are resolved against the original URL
                    if (redirectUrl != null && redirectUrl.startsWith("/")) {
                        redirectUrl = URL(url, redirectUrl).toString()
                    }
                    if (!args.isFollowRedirects || redirectUrl == null) {
                        return@runWithTrustAll resultConverted
                    }
                    args.url = redirectUrl
                    args.method = "GET"
                    return@runWithTrustAll doHttpSync(listener)
                } catch (ioException: Exception) {
                    // Reports the length of the error message before throwing it
                    fun Exception.reportAndThrow(): Nothing {
                        listener?.onContentLength(message?.length?.toLong() ?: 0L)
                        throw this
                    }
                    listener?.onResponseCode(conn.responseCode)
                    listener?.onHeaders(NetUtil.getHeadersMap(conn))
                    // With no error stream, the original exception is rethrown unchanged.
                    if (conn.errorStream == null) {
                        ioException.reportAndThrow()
                    }
                    val result = conn.errorStream.readErrorPayload(
                        args.errorClass
                    )
                    // A failed parse of the error body throws with the parsed message or "Unknown
                    // error".
                    if (!result.isSuccess()) {
                        RuntimeException(result.error?.errorMessage ?: "Unknown error").reportAndThrow()
                    }
                    // A parsed but null payload also throws "Unknown error"; otherwise
                    // ResultException takes its message from the payload's errorMessage.
                    val exception = ResultException(result.payload ?: RuntimeException("Unknown error").reportAndThrow()) { (it as ErrorInfo).errorMessage }
                    listener?.onResponseCode(conn.responseCode)
                    listener?.onHeaders(NetUtil.getHeadersMap(conn))
                    listener?.onContentLength(exception.message?.length?.toLong() ?: 0L)
                    exception.reportAndThrow()
                }
            } finally {
                // Runs on success, redirect and failure alike; each redirect recursion calls
                // finish again.
                args.listener?.finish()
                if (args.resultConverter.isCacheable) {
                    response?.close()
                }
            }
        }
    }

}
