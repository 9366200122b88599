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
    final Request self;

    RequestTask(Request owner, Request self) {
        this.owner = owner;
        this.self = self;
    }

    @Override
    public void run() {
        try {
            if (self.data != null) {
                self.connection.setFixedLengthStreamingMode(self.data.length);
                try (OutputStream output = self.connection.getOutputStream()) {
                    output.write(self.data);
                }
            }

            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> field : self.connection.getHeaderFields().entrySet()) {
                if (field.getKey() != null) {
                    headers.put(field.getKey(), self.connection.getHeaderField(field.getKey()));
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
