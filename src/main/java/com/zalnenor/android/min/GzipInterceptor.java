/*
 * HTTP interceptor that asks for gzip on requests and unpacks gzip bodies on responses. applyTo
 * adds "gzip" to the request's Accept-Encoding values; applyResponse inflates the body only when
 * the Content-Encoding header, lowercased, equals "gzip", and otherwise returns the response
 * unchanged.
 */
package com.zalnenor.android.min;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public final class GzipInterceptor implements HttpInterceptor {

  @Override
  public final HttpResponse applyResponse(HttpResponse response) throws IOException {
    // A missing header maps to the empty string, so it is treated as not gzip.
    String encoding = Checks.mapOrDefault(response.headers.getFirst("Content-Encoding"), String::toLowerCase, "");
    if (!"gzip".equals(encoding)) {
      return response;
    } else {

      byte[] body = response.body;
      ByteArrayInputStream inputStream = new ByteArrayInputStream(body);
      // Constructing the stream already reads the gzip header, so a body that is not gzip throws
      // IOException here.
      GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int count;
      try {
        // Copies in 1 KB chunks until read stops returning data.
        while ((count = gzipInputStream.read(buffer)) > 0) {
          output.write(buffer, 0, count);
        }
      } finally {
        gzipInputStream.close();
      }
      output.close();
      byte[] decompressed = output.toByteArray();

      // Headers, including Content-Encoding, are kept as received while the body is now
      // decompressed.
      return new HttpResponse(response.statusCode, decompressed, response.reason, response.elapsedTime, response.headers, response.url);
    }
  }

  @Override
  public final HttpRequest applyTo(HttpRequest request) {
    HttpHeaders headers = request.headers;
    if (headers == null) {
      headers = new HttpHeaders();
    }
    // When the request already has headers, this list is updated in place on that object; a fresh
    // HttpHeaders is used only when there were none.
    AbstractMap entries = headers.headers;
    String key = (String) HttpHeaders.normalizeKey("Accept-Encoding");
    List values = (List) entries.get(key);
    if (values == null) {
      values = new ArrayList<>();
      entries.put(key, values);
    }
    // Appended, so an existing Accept-Encoding value stays and "gzip" joins it.
    values.add("gzip");
    return new HttpRequest(request.source, request.uri, request.body, headers);
  }
}
