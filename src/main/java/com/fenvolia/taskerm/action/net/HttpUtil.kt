/*
 * Small HTTP helpers: deciding from the method whether a request carries a body, and parsing
 * "Name:Value" lines into a header map.
 */
@file:JvmName("HttpUtil")

package com.fenvolia.taskerm.action.net

import com.fenvolia.taskerm.util.containsAny

fun HttpMethod?.hasRequestBody() = isBodyMethod

private val HttpMethod?.isBodyMethod get() =
    this?.containsAny(HttpMethod.POST, HttpMethod.PUT, HttpMethod.PATCH, HttpMethod.DELETE, HttpMethod.OPTIONS) == true

fun String.parseHeaders(): HashMap<String, String> = HashMap<String, String>().apply {
    split("\n").forEach { line ->
        val index = line.indexOf(":")
        // Lines with no colon or an empty name are skipped, values keep any space after the colon,
        // and a repeated name keeps its last value.
        if (index > 0) {
            val headerName = line.substring(0, index)
            val headerValue = line.substring(index + 1)
            put(headerName, headerValue)
        }
    }
}
