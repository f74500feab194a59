/*
 * Runs one blocking HTTP exchange over HttpURLConnection. The request passes through each
 * interceptor in list order, and with a body it is sent as a protobuf POST. The response then
 * passes back through the same interceptors in the same order. Statuses outside 2xx raise
 * ResponseException carrying the full response, and I/O and runtime failures are wrapped in
 * RequestException, flagged when the host name could not be resolved.
 */
package com.zalnenor.android.min;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One HTTP request: POSTs the body when there is one, else GETs; gzip is asked for and inflated.
 */
public class BaseRequest {
    public final URI uri;
    public final List<HttpInterceptor> interceptors = new ArrayList<>();

    public BaseRequest(URI uri) {
        this.uri = uri;
        // The gzip interceptor is first in the list, so on the way back it inflates the body
        // before any later interceptor sees the response.
        interceptors.add(new GzipInterceptor());
    }

    public BaseRequest(URI uri, HttpInterceptor interceptor) {
        this(uri);
        interceptors.add(interceptor);
    }

    public HttpResponse execute(byte[] body) throws RequestException {
        HttpRequest request = new HttpRequest(null, uri, body, new HttpHeaders());
        for (HttpInterceptor interceptor : interceptors) {
            request = interceptor.applyTo(request);
        }
        long start = System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) request.uri.toURL().openConnection();
            // Connecting and reading each time out after 10 seconds.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Each value of a multi-valued header is added separately, so each becomes its own
            // header line.
            for (Map.Entry<String, List<String>> header : request.headers.headers.entrySet()) {
                for (String value : header.getValue()) {
                    connection.addRequestProperty(header.getKey(), value);
                }
            }
            if (request.body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Set after the interceptor headers, so this replaces any Content-Type they added.
                connection.setRequestProperty("Content-Type", "application/x-protobuf");
                OutputStream output = connection.getOutputStream();
                output.write(request.body);
                output.close();
            }
            int status = connection.getResponseCode();
            // For statuses of 400 and up the body is on the error stream, since getInputStream
            // throws for them.
            InputStream input = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] received = readAll(input);
            HttpResponse response = new HttpResponse(status, received, connection.getResponseMessage(),
                    System.currentTimeMillis() - start, new HttpHeaders(connection.getHeaderFields()), request.uri);
            for (HttpInterceptor interceptor : interceptors) {
                response = interceptor.applyResponse(response);
            }
            // Any status outside 200..299 fails, e.g. 204 passes but 304 and 404 throw, after the
            // interceptors have processed the response.
            if (status < 200 || status > 299) {
                throw new ResponseException(response);
            }
            return response;
        } catch (RequestException e) {
            // Rethrown as is, so the broader catch below does not wrap request errors a second
            // time.
            throw e;
        } catch (IOException | RuntimeException e) {
            // The flag is true only for UnknownHostException, that is, when the host name could
            // not be resolved.
            throw new RequestException("request to " + request.uri + " failed", e, e instanceof UnknownHostException);
        } finally {
            // Runs on success and failure; connection is still null when opening it threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // getErrorStream can return null, and that gives an empty body here.
        if (input == null) {
            return output.toByteArray();
        }
        byte[] buffer = new byte[4096];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
        input.close();
        return output.toByteArray();
    }
}
