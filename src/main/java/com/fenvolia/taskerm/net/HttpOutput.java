/*
 * The response details that become HTTP Request outputs: status code, length, headers and cookies.
 */
package com.fenvolia.taskerm.net;

import java.util.Map;

/**
 * What the HTTP Request action outputs of a response.
 */
public interface HttpOutput {
    Integer getCode();

    Long getLength();

    Map<String, String> getHeaders();

    CookieJar getCookies();
}
