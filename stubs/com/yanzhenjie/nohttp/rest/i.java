// Stand-in for NoHttp's StringRequest (minified name rest.i), written from its callers.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * A request whose reply is read as text. Parameters go in the query of a GET, or in a form body of
 * a POST; a POST with a body of its own carries them in the query instead.
 */
public class i extends c<String> {

    private final String url;
    private final RequestMethod method;
    private final List<String[]> params = new ArrayList<>();
    private final Request.Builder builder = new Request.Builder();
    private InputStream body;
    private String contentType;

    public i(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    /**
     * Adds a parameter; a null value is sent empty.
     */
    public i c(String key, String value) {
        params.add(new String[]{key, value == null ? "" : value});
        return this;
    }

    public void a(String key, String value) {
        builder.addHeader(key, value);
    }

    /**
     * The stream is read and closed when the request is sent.
     */
    public void a(InputStream body, String contentType) {
        this.body = body;
        this.contentType = contentType;
    }

    @Override
    Request build() throws IOException {
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        if (method == RequestMethod.GET) {
            for (String[] param : params) query.addQueryParameter(param[0], param[1]);
            return builder.url(query.build()).get().build();
        }
        RequestBody requestBody;
        if (body != null) {
            for (String[] param : params) query.addQueryParameter(param[0], param[1]);
            try (InputStream in = body) {
                requestBody = RequestBody.create(MediaType.parse(contentType), readAll(in));
            }
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] param : params) form.add(param[0], param[1]);
            requestBody = form.build();
        }
        return builder.url(query.build()).post(requestBody).build();
    }

    @Override
    String parse(ResponseBody body) throws IOException {
        return body.string();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        okio.Buffer buffer = new okio.Buffer();
        buffer.readFrom(in);
        return buffer.readByteArray();
    }
}
