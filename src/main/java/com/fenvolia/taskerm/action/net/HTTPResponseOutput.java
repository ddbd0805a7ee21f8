/*
 * Marks an output type under the http_response prefix; the class declares no fields or getters.
 */
package com.fenvolia.taskerm.action.net;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;

@TaskerOutputObject(varPrefix = "http_response")
public class HTTPResponseOutput {
}
