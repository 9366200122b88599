/*
 * Implements Transport for HTTP/1 over one HttpConnection, on behalf of an HttpEngine.
 * createRequestBody chooses a buffered, chunked or fixed-length sink, and it writes the request
 * headers first except when it buffers a body of unknown length. getTransferStream chooses the
 * matching source kind for the response. releaseConnectionOnIdle uses canReuseConnection to pool
 * or close the connection. The header names and values it compares are decoded at run time by
 * AesStrings.
 */
package com.squareup.okhttp.internal.http;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import java.io.IOException;
import java.net.CacheRequest;
import okio.Sink;
import okio.Source;

/**
 * Transfers HTTP request and response bodies over an {@link HttpConnection}.
 */
public final class HttpTransport implements Transport {
  private final HttpEngine engine;
  private final HttpConnection httpConnection;

  public HttpTransport(HttpEngine engine, HttpConnection httpConnection) {
    this.engine = engine;
    this.httpConnection = httpConnection;
  }

  /**
   * An unknown body length is represented as -1 here.
   */
  @Override public Sink createRequestBody(Request request) throws IOException {
    long contentLength = OkHeaders.contentLength(request);
    if (engine.bufferRequestBody) {
      // RetryableSink takes an int capacity, so a longer body cannot be buffered.
      if (contentLength > Integer.MAX_VALUE) {
        throw new IllegalStateException(AesStrings.decryptString(""));
      }

      if (contentLength != -1) {
        // Buffer a request body of a known length.
        writeRequestHeaders(request);
        return new RetryableSink((int) contentLength);
      } else {
        // Buffer a request body of an unknown length without writing the headers yet.
        return new RetryableSink();
      }
    }

    // Compares the value of a header case-insensitively with a decoded constant; on a match, the
    // body is streamed without a declared length.
    if (AesStrings.decryptString("").equalsIgnoreCase(request.header(AesStrings.decryptString("")))) {
      writeRequestHeaders(request);
      return httpConnection.newChunkedSink();
    }

    if (contentLength != -1) {
      // Stream a request body of a known length.
      writeRequestHeaders(request);
      return httpConnection.newFixedLengthSink(contentLength);
    }

    // Reached when the body is not buffered, the header test does not match and the length is
    // unknown.
    throw new IllegalStateException(AesStrings.decryptString(""));
  }

  @Override public void flushRequest() throws IOException {
    httpConnection.flush();
  }

  @Override public void writeRequestBody(RetryableSink requestBody) throws IOException {
    httpConnection.writeRequestBody(requestBody);
  }

  @Override public void writeRequestHeaders(Request request) throws IOException {
    // The engine is notified before the request line is built and written.
    engine.writingRequestHeaders();

    String requestLine = RequestLine.get(request, engine.getConnection().getRoute().getProxy()
        .type(), engine.getConnection().getProtocol());
    httpConnection.writeRequest(request.headers(), requestLine);
  }

  @Override public Response.Builder readResponseHeaders() throws IOException {
    return httpConnection.readResponse();
  }

  @Override public void releaseConnectionOnIdle() throws IOException {
    if (canReuseConnection()) {
      httpConnection.poolOnIdle();
    } else {
      httpConnection.closeOnIdle();
    }
  }

  @Override public boolean canReuseConnection() {
    // Both tests are case-insensitive; a match on the request or the response, or a closed
    // connection, stops reuse.
    if (AesStrings.decryptString("").equalsIgnoreCase(engine.getRequest().header(AesStrings.decryptString("")))) {
      return false;
    }

    if (AesStrings.decryptString("").equalsIgnoreCase(engine.getResponse().header(AesStrings.decryptString("")))
        || httpConnection.isClosed()) {
      return false;
    }

    return true;
  }

  @Override public void emptyTransferStream() throws IOException {
    httpConnection.emptyResponseBody();
  }

  /**
   * Without a response body, a zero-length source is returned so callers still get a Source to
   * drain.
   */
  @Override public Source getTransferStream(CacheRequest cacheRequest)
      throws IOException {
    if (!engine.hasResponseBody()) {
      return httpConnection.newFixedLengthSource(cacheRequest, 0);
    }

    if (AesStrings.decryptString("").equalsIgnoreCase(engine.getResponse().header(AesStrings.decryptString("")))) {
      // The chunked source also receives the engine, unlike the other kinds of source.
      return httpConnection.newChunkedSource(cacheRequest, engine);
    } else {
      long contentLength = OkHeaders.contentLength(engine.getResponse());
      // A body with no known length is read through an unknown-length source.
      return (contentLength != -1)
          ? httpConnection.newFixedLengthSource(cacheRequest, contentLength)
          : httpConnection.newUnknownLengthSource(cacheRequest);
    }
  }

  @Override
  public void disconnect(HttpEngine httpEngine) throws IOException {
    // The connection is closed only if this engine owns it.
    httpConnection.closeIfOwnedBy(httpEngine);
  }
}
