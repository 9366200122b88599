/*
 * Drives OkHttp's HttpURLConnection adapter against a local JDK HttpServer and checks that
 * exchanges go through the HttpTransport loaded from the project's compiled classes. The server
 * replies 200 with "got " plus the request body. The exception is an empty body sent to /empty,
 * which gets 204 and no body. One test posts, then fetches an empty response, then makes another
 * request that must still be served. The other test checks what KnownNames matches.
 */
package com.squareup.okhttp.internal.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// OkHttp takes its Android platform here, so it runs on the Android host.
@RunWith(RobolectricTestRunner.class)
public class HttpTransportTest {

    private HttpServer server;
    /**
     * Each test instance wraps its own OkHttpClient, so all connections within one test share that
     * client's pool.
     */
    private final OkUrlFactory factory = new OkUrlFactory(new OkHttpClient());

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (body.length == 0 && exchange.getRequestURI().getPath().equals("/empty")) {
                // A length of -1 tells HttpServer there is no response body.
                exchange.sendResponseHeaders(204, -1);
            } else {
                byte[] reply = ("got " + new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
            }
            // Closing the exchange finishes the response, whichever branch ran.
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private HttpURLConnection open(String path) throws Exception {
        // The connection is only opened here; the request goes out on the first getOutputStream or
        // getResponseCode call.
        return factory.open(new URL("http://127.0.0.1:" + server.getAddress().getPort() + path));
    }

    private static String read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    @Test
    public void exchangesRunThroughTheProjectsTransport() throws Exception {
        // The resource URL protocol shows HttpTransport came from a class directory rather than a
        // jar.
        assertEquals("file", HttpTransport.class.getClassLoader()
                .getResource("com/squareup/okhttp/internal/http/HttpTransport.class").getProtocol());

        HttpURLConnection post = open("/echo");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
        // The server prefixes the echoed body, so "hello" comes back as "got hello".
        assertEquals("got hello", read(post));

        HttpURLConnection empty = open("/empty");
        assertEquals(204, empty.getResponseCode());
        // A 204 reply has no body, so reading it yields an empty string rather than failing.
        assertEquals("", read(empty));

        // The connection went back to the pool and serves the next exchange.
        assertEquals("got ", read(open("/again")));
    }

    @Test
    public void knownNamesAreTheHiddenOnes() {
        // KnownNames is expected to hold exactly one entry, accepted by both matchers, while the
        // standard header name Host fails the primary matcher.
        assertTrue(KnownNames.matchesPrimary(""));
        assertTrue(KnownNames.matchesSecondary(""));
        assertFalse(KnownNames.matchesPrimary("Host"));
        assertEquals(1, KnownNames.names.size());
    }
}
