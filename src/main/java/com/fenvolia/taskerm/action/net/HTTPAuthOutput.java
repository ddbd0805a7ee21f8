/*
 * Exposes one headers string as a task output under the http_auth prefix; the annotated getter
 * publishes it as the headers variable.
 */
package com.fenvolia.taskerm.action.net;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(varPrefix = "http_auth")
public class HTTPAuthOutput {
    private final String headers;

    public HTTPAuthOutput(String str) {
        this.headers = str;
    }

    @TaskerOutputVariable(labelResId = 2131168195, htmlLabelResId = 2131168196, name = "headers")
    public final String getHeaders() {
        return this.headers;
    }
}
