/*
 * Request methods; only POST, PUT, PATCH, DELETE and OPTIONS show HttpBodyFileEdit's body
 * arguments.
 */
package com.fenvolia.taskerm.action.net;

public enum HttpMethod {
    GET,
    POST,
    HEAD,
    PUT,
    PATCH,
    DELETE,
    OPTIONS,
    TRACE;
}
