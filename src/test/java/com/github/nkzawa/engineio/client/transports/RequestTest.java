/*
 * Runs the engine.io polling Request against local endpoints and records each event it emits. The
 * helper run builds Options with the URI and method and subscribes one listener that logs every
 * event's arguments. It then connects and waits up to five seconds for an event with no arguments
 * or an exception to mark the end. One test serves a small reply from a JDK HttpServer and checks
 * the event order. The other connects to a port whose socket has been closed and checks that the
 * last event carries an IOException.
 */
package com.github.nkzawa.engineio.client.transports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class RequestTest {

    /**
     * Synchronized because listener calls may arrive on the request's own thread while the test
     * thread reads the list.
     */
    private final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());

    // Its event names are hidden strings, so every event arrives under the one name.
    private List<Object[]> run(String uri, String method) throws Exception {
        PollingXHR.Request.Options options = new PollingXHR.Request.Options();
        options.uri = uri;
        options.method = method;
        Request request = new Request(options);
        CountDownLatch ended = new CountDownLatch(1);
        request.on("", args -> {
            events.add(args);
            // An empty argument list is the end event and an exception is the failure event.
            // Either one releases the latch, so run returns on success and on error alike.
            if (args.length == 0 || args[0] instanceof Exception) {
                ended.countDown();
            }
        });
        request.connect();
        assertTrue(ended.await(5, TimeUnit.SECONDS));
        return events;
    }

    @Test
    public void emitsHeadersThenDataThenTheEnd() throws Exception {
        // Port 0 lets the OS pick a free port, read back through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] reply = "4:ping".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Session", "abc");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            run("http://127.0.0.1:" + server.getAddress().getPort() + "/engine.io/", "GET");
        } finally {
            server.stop(0);
        }

        // Four events: two carrying Map arguments (the first only type-checked), then the body
        // string, then the empty end event. The server sent X-Session, yet the lookup uses
        // x-session, so the header map keys come out lowercased.
        assertEquals(4, events.size());
        assertTrue(events.get(0)[0] instanceof Map);
        assertEquals("abc", ((Map<?, ?>) events.get(1)[0]).get("x-session"));
        assertEquals("4:ping", events.get(2)[0]);
        assertEquals(0, events.get(3).length);
    }

    @Test
    public void aFailedRequestEmitsTheError() throws Exception {
        int port;
        // Binding and then closing the ServerSocket yields a port with nothing listening, so the
        // request's connect fails.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }

        run("http://127.0.0.1:" + port + "/", "GET");

        assertTrue(events.get(events.size() - 1)[0] instanceof IOException);
    }
}
