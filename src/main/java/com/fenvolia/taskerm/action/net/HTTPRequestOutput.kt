/*
 * Exposes the results of an HTTP request as output variables under the "http" prefix: status code,
 * response length, headers, the path of the written file and the cookies. Each value is null when
 * the HttpOutput or file it comes from was not given.
 */
package com.fenvolia.taskerm.action.net

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable
import com.fenvolia.taskerm.net.HttpOutput
import com.fenvolia.taskerm.util.removeFilePrefix
import net.ixletro.android.taskerm.R
import java.io.File

@TaskerOutputObject(varPrefix = "http")
open class HTTPRequestOutput(private val httpOutput: HttpOutput? = null, private val file: File? = null) {

    @get:TaskerOutputVariable(name = "response_code", labelResId = R.string.output_code, htmlLabelResId = R.string.html_output_code)
    val responseCode = httpOutput?.code

    @get:TaskerOutputVariable(name = "response_length", labelResId = R.string.output_response_length, htmlLabelResId = R.string.html_output_response_length)
    val responseLength = httpOutput?.length

    @get:TaskerOutputVariable(name = "headers", labelResId = R.string.output_headers, htmlLabelResId = R.string.html_output_headers)
    val responseHeaders: Array<String>? by lazy {
        // Each header pair is rendered as "name:value"; for example, the pair ("Content-Type",
        // "text/html") becomes "Content-Type:text/html". It is computed on first read.
        httpOutput?.headers?.toList()?.map { "${it.first}:${it.second}" }?.toTypedArray()
    }

    /**
     * Absolute path of the output file with removeFilePrefix applied; null when no file was given.
     */
    @get:TaskerOutputVariable(name = "file_output", labelResId = R.string.taskerm_output_name_file_output, htmlLabelResId = R.string.html_output_name_file_output)
    val filePath = file?.absolutePath?.removeFilePrefix()

    @get:TaskerOutputVariable(name = "cookies", labelResId = R.string.output_cookies, htmlLabelResId = R.string.html_output_cookies)
    val responseCookies: String? by lazy {
        // The cookies' string form is prefixed with "Cookie:" and is null when there are no
        // cookies.
        httpOutput?.cookies?.toString()?.let { "Cookie:$it" }
    }
}
