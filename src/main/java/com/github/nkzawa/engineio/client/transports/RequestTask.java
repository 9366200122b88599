/*
 * Body of a request's worker thread. It works only through the Request's data, its connection, and
 * its onResponseHeaders, onError and readResponse hooks.
 */
package com.github.nkzawa.engineio.client.transports;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Runs a {@link Request} on its own thread: sends its data, if any, hands the response
 * headers on and then reads the response.
 */
class RequestTask implements Runnable {

    final Request owner;

    RequestTask(Request owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            if (owner.data != null) {
                // Fixed-length streaming sends a Content-Length of data.length and writes the body
                // without buffering it in the connection.
                owner.connection.setFixedLengthStreamingMode(owner.data.length);
                // Try-with-resources closes the stream, which ends the body before the headers are
                // read.
                try (OutputStream output = owner.connection.getOutputStream()) {
                    output.write(owner.data);
                }
            }

            // Case-insensitive keys let later lookups match header names whatever case the server
            // used.
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> field : owner.connection.getHeaderFields().entrySet()) {
                // HttpURLConnection reports the status line under a null key; it is skipped
                // because this TreeMap cannot hold a null key.
                if (field.getKey() != null) {
                    headers.put(field.getKey(), owner.connection.getHeaderField(field.getKey()));
                }
            }
            owner.onResponseHeaders(headers);
        } catch (IOException e) {
            owner.onError(e);
            return;
        }
        owner.readResponse();
    }
}
