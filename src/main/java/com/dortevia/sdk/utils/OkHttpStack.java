/*
 * Makes Volley's HurlStack send requests over OkHttp by opening each HttpURLConnection through an
 * OkUrlFactory. The no-argument constructor wraps a new OkHttpClient.
 */
package com.dortevia.sdk.utils;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class OkHttpStack extends HurlStack {
    private final OkUrlFactory client;

    public OkHttpStack() {
        this(new OkUrlFactory(new OkHttpClient()));
    }

    public OkHttpStack(OkUrlFactory client) {
        // A null factory is rejected here, so createConnection can rely on client being set.
        if (client == null) {
            throw new NullPointerException(StringCipher.decrypt(""));
        }
        this.client = client;
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = client.open(url);
        // Every connection gets this decoded request property, with an empty value, before Volley
        // configures it further.
        connection.setRequestProperty(StringCipher.decrypt(""), "");
        return connection;
    }
}
