package com.fenvolia.taskerm.net

/** Told what a request's response carried, as HttpRequest2 learns it. */
interface HttpRequestListener {
    fun onResponseCode(code: Int)
    fun onHeaders(headers: Map<String, String>)
    fun onContentLength(contentLength: Long?)
    fun onCookies(cookies: CookieJar?)
}

/** What the HTTP Request action outputs of a response. */
interface HttpOutput {
    val code: Int?
    val length: Long?
    val headers: Map<String, String>?
    val cookies: CookieJar?
}

/** Collects a response's details while it executes, also when it fails. */
class ResponseInfo(
    override var code: Int? = null,
    override var headers: Map<String, String>? = null,
    var contentLength: Long? = null,
    override var cookies: CookieJar? = null
) : HttpRequestListener, HttpOutput {
    override val length get() = contentLength

    override fun onResponseCode(code: Int) {
        this.code = code
    }

    override fun onHeaders(headers: Map<String, String>) {
        this.headers = headers
    }

    override fun onContentLength(contentLength: Long?) {
        this.contentLength = contentLength
    }

    override fun onCookies(cookies: CookieJar?) {
        this.cookies = cookies
    }
}
