package com.squareup.okhttp.internal.http;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.ResponseBuilder;
import java.io.IOException;
import okio.Sink;
import okio.Source;

/**
 * Transfers HTTP request and response bodies over an {@link HttpStream}.
 */
public final class HttpTransport implements Transport {
  private final HttpEngine engine;
  private final HttpStream stream;

  public HttpTransport(HttpEngine engine, HttpStream stream) {
    this.engine = engine;
    this.stream = stream;
  }

  @Override public Sink createRequestBody(Request request) throws IOException {
    long contentLength = HttpHeaders.contentLength(request);
    if (engine.bufferRequestBody) {
      if (contentLength > Integer.MAX_VALUE) {
        throw new IllegalStateException(StringDecoder.decrypt(""));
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

    if (StringDecoder.decrypt("").equalsIgnoreCase(request.header(StringDecoder.decrypt("")))) {
      writeRequestHeaders(request);
      return stream.newStreamingSink();
    }

    if (contentLength != -1) {
      // Stream a request body of a known length.
      writeRequestHeaders(request);
      return stream.newFixedLengthSink(contentLength);
    }

    throw new IllegalStateException(StringDecoder.decrypt(""));
  }

  @Override public void finishRequest() throws IOException {
    stream.flush();
  }

  @Override public void writeRequestBody(RetryableSink requestBody) throws IOException {
    stream.writeRequestBody(requestBody);
  }

  @Override public void writeRequestHeaders(Request request) throws IOException {
    engine.writingRequestHeaders();

    String requestLine = RequestLine.get(request, engine.getConnection().getRoute().getProxy()
        .type(), engine.getConnection().getProtocol());
    stream.writeRequest(request.headers(), requestLine);
  }

  @Override public ResponseBuilder readResponseHeaders() throws IOException {
    return stream.readResponse();
  }

  @Override public void flushRequest() throws IOException {
    if (permitsRequestBody()) {
      stream.poolOnIdle();
    } else {
      stream.closeOnIdle();
    }
  }

  @Override public boolean permitsRequestBody() {
    if (AesStrings.decryptString("").equalsIgnoreCase(engine.getRequest().header(AesStrings.decryptString("")))) {
      return false;
    }

    if (AesStrings.decryptString("").equalsIgnoreCase(engine.getResponse().header(AesStrings.decryptString("")))
        || stream.isClosed()) {
      return false;
    }

    return true;
  }

  @Override public void cancel() throws IOException {
    stream.cancel();
  }

  @Override public Source openResponseBody(CacheRequest cacheRequest)
      throws IOException {
    if (!engine.hasResponseBody()) {
      return stream.newFixedLengthSource(cacheRequest, 0);
    }

    if (StringDecoder.decrypt("").equalsIgnoreCase(engine.getResponse().header(StringDecoder.decrypt("")))) {
      return stream.newStreamingSource(cacheRequest, engine);
    } else {
      long contentLength = HttpHeaders.contentLength(engine.getResponse());
      return (contentLength != -1)
          ? stream.newFixedLengthSource(cacheRequest, contentLength)
          : stream.newUnboundedSource(cacheRequest);
    }
  }

  @Override
  public void updateEngineHeaders(HttpEngine httpEngine) throws IOException {
    stream.attachEngine(httpEngine);
  }
}
