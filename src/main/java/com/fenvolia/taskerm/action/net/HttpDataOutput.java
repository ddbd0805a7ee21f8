/*
 * Response outputs under the http prefix, adding the response body as a data variable to the
 * fields of HTTPRequestOutput.
 */
package com.fenvolia.taskerm.action.net;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;
import com.fenvolia.taskerm.net.HttpOutput;

@TaskerOutputObject(varPrefix = "http")
public class HttpDataOutput extends HTTPRequestOutput {
    private final String data;

    @TaskerOutputVariable(name = "data", labelResId = 2131166882, htmlLabelResId = 2131168197)
    public final String getData() {
        return this.data;
    }

    public HttpDataOutput(String data, HttpOutput request) {
        // The parent receives only the request; its second argument is left null.
        super(request, null);
        this.data = data;
    }
}
