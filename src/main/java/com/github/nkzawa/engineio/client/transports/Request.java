/*
 * Performs one HTTP request for a polling transport and reports its outcome as emitter events. The
 * constructor copies the method, URI, body and optional SSL context from the options. connect
 * opens the connection, applies the SSL socket factory, lets listeners fill a request-header map,
 * and then hands the request to a RequestTask on a new thread. readResponse reads the whole body
 * as bytes or as text, depending on the content type, emits it, emits the end event and
 * disconnects; an IOException instead emits an error and disconnects. Event names, the default
 * method and log formats come from StringCipher.decrypt.
 */
package com.github.nkzawa.engineio.client.transports;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class Request extends com.github.nkzawa.emitter.Emitter {
    private static final Logger logger = Logger.getLogger(Request.class.getName());

    private String method;
    private String url;
    /**
     * Package-visible, unlike the other fields, so code in this package can reach the request
     * body; within this class it is only assigned in the constructor.
     */
    byte[] data;
    private SSLContext sslContext;
    /**
     * Null until connect opens it, and null again after disconnect; readResponse and disconnect
     * both work through it.
     */
    HttpURLConnection connection;

    public Request(PollingXHR.Request.Options opts) {
        // Falls back to a decoded default method when the options leave the method null.
        this.method = opts.method != null ? opts.method : StringCipher.decrypt("");
        this.url = opts.uri;
        this.data = opts.data;
        this.sslContext = opts.sslContext;
    }

    public void connect() {
        try {
            logger.fine(String.format(StringCipher.decrypt(""), this.method, this.url));
            // A malformed URL or an unsupported method name throws here; the error is reported
            // through onError and connect stops before any header or thread work.
            this.connection = (HttpURLConnection)new URL(this.url).openConnection();
            this.connection.setRequestMethod(this.method);
        } catch (IOException e) {
            this.onError(e);
            return;
        }

        // Only an HTTPS connection with a supplied context gets the custom socket factory;
        // otherwise the platform default applies.
        if (this.connection instanceof HttpsURLConnection && this.sslContext != null) {
            ((HttpsURLConnection)this.connection).setSSLSocketFactory(this.sslContext.getSocketFactory());
        }

        // Case-insensitive ordering makes header names that differ only in case replace each
        // other, so only one of them is sent.
        Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

        // For the one method matched here, the request is marked as carrying a body and a default
        // header is added; listeners can still change that header in the next step.
        if (StringCipher.decrypt("").equals(this.method)) {
            this.connection.setDoOutput(true);
            headers.put(StringCipher.decrypt(""), StringCipher.decrypt(""));
        }
        // Listeners may add or alter entries here, which is why this emit must come before the
        // loop that copies headers onto the connection.
        this.onRequestHeaders(headers);

        for (Map.Entry<String, String> header : headers.entrySet()) {
            this.connection.setRequestProperty(header.getKey(), header.getValue());
        }

        logger.fine(String.format(StringCipher.decrypt(""), this.url, this.data));
        // The remaining work runs on a new thread, so connect returns without waiting for the
        // response.
        new Thread(new RequestTask(this)).start();
    }

    /**
     * Shared tail of both data paths: it signals completion with no arguments, after the data
     * event, and then releases the connection.
     */
    private void onEnd() {
        this.emit(StringCipher.decrypt(""), new Object[0]);
        this.disconnect();
    }

    private void onStringData(String data) {
        this.emit(StringCipher.decrypt(""), data);
        this.onEnd();
    }

    private void onBinaryData(byte[] data) {
        this.emit(StringCipher.decrypt(""), data);
        this.onEnd();
    }

    /**
     * Package-visible so the request thread can report failures; it disconnects just as onEnd
     * does, so an error from readResponse is not followed by an end event.
     */
    final void onError(Exception error) {
        this.emit(StringCipher.decrypt(""), error);
        this.disconnect();
    }

    private void onRequestHeaders(Map<String, String> headers) {
        this.emit(StringCipher.decrypt(""), headers);
    }

    /**
     * Package-visible hook for response headers; it only emits and leaves the connection open.
     */
    final void onResponseHeaders(Map<String, String> headers) {
        this.emit(StringCipher.decrypt(""), headers);
    }

    private void disconnect() {
        if (this.connection == null) return;

        this.connection.disconnect();
        // Clearing the field makes a second disconnect a no-op through the null check above.
        this.connection = null;
    }

    /*package*/ final void readResponse() {
        // Handle the response content-type
        String contentType = this.connection.getContentType();

        // Only one of the two streams is opened per call, depending on the content type; the
        // finally block closes whichever one is non-null.
        InputStream is = null;
        BufferedReader ir = null;

        try {
            // Compared case-insensitively against the whole header value, so a null type, or one
            // carrying extra parameters, takes the text branch.
            if (StringCipher.decrypt("").equalsIgnoreCase(contentType)) {
                is = new BufferedInputStream(this.connection.getInputStream());

                List<byte[]> bufs = new ArrayList<byte[]>();
                int bufSize = 0;
                byte[] readBuf = new byte[1024];
                int read;
                // read returns -1 at end of stream and never 0 with a 1024-byte buffer. Each chunk
                // is copied because readBuf is reused, so 2500 bytes read as 1024, 1024 and 452
                // give a bufSize of 2500.
                while ((read = is.read(readBuf)) > 0) {
                    byte[] buf = new byte[read];
                    System.arraycopy(readBuf, 0, buf, 0, read);
                    bufs.add(buf);
                    bufSize += read;
                }

                // The buffer is allocated at exactly bufSize, so array() returns a backing array
                // holding only the body bytes.
                ByteBuffer buffer = ByteBuffer.allocate(bufSize);
                for (byte[] buf : bufs) buffer.put(buf);

                this.onBinaryData(buffer.array());
            } else {
                StringBuilder builder = new StringBuilder();
                // The reader decodes with the platform default charset.
                ir = new BufferedReader(new InputStreamReader(this.connection.getInputStream()));
                String line;
                // readLine drops line terminators, so a body made of the lines "a" and "b" becomes
                // "ab".
                while ((line = ir.readLine()) != null) {
                    builder.append(line);
                }
                this.onStringData(builder.toString());
            }
        } catch (IOException e) {
            this.onError(e);
        } finally {
            // Close failures are ignored so they cannot replace the data or error event already
            // emitted.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) { }
            }

            if (ir != null) {
                try {
                    ir.close();
                } catch (IOException e) { }
            }
        }
    }

}
