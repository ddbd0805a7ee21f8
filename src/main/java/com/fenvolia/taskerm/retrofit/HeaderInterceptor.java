package com.fenvolia.taskerm.retrofit;

import a.a.l_2;

import c.ab;
import c.t;
import c.z;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class HeaderInterceptor implements t {
    private final l_2<HashMap<String, String>> customHeaders;

    public HeaderInterceptor(l_2<HashMap<String, String>> customHeaders) {
        b.f.b.k.b(customHeaders, "customHeaders");
        this.customHeaders = customHeaders;
    }

    @Override
    public ab a(t.a_2 chain) throws IOException {
        b.f.b.k.b(chain, "chain");
        z request = chain.a();
        HashMap<String, String> headers = this.customHeaders.b();
        z.a_2 builder = request.e();
        b.f.b.k.a(headers, "headers");
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // Existing headers with the same name are kept alongside, as this adds rather than
            // replaces.
            builder.b((String) entry.getKey(), (String) entry.getValue());
        }
        ab response = chain.a(builder.a());
        b.f.b.k.a(response, "chain.proceed(builder.build())");
        return response;
    }
}
