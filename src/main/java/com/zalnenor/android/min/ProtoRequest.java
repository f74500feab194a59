/*
 * Sends a protobuf-encoded body, or none, through BaseRequest.execute and turns the response bytes
 * into T with the supplied mapper. A mapping failure of any kind, Errors included, is wrapped in
 * ParseException, while failures from execute propagate unchanged; the result pairs the parsed
 * value with the raw response.
 */
package com.zalnenor.android.min;

import java.net.URI;

public final class ProtoRequest<T> extends BaseRequest {

    public final ThrowingMapper<byte[], T> mapper;

    public ProtoRequest(final URI uri, final ThrowingMapper mapper) {

        super(uri);
        // The mapper is checked at construction so parse never has to deal with a missing mapper.
        this.mapper = Checks.checkNotNull(mapper);
    }

    public final Response<T> parse(final com.google.protobuf.MessageLite request) throws RequestException, ParseException {

        // A null request sends a null body instead of an empty byte array.
        final byte[] body = request!= null? request.toByteArray() : null;
        final HttpResponse raw = execute(body);
        final T parsed;

        try {
            parsed = mapper.apply(raw.body);
        }
        catch (final Throwable t) {
            throw new ParseException(t);
        }

        return new Response<>(parsed, raw);
    }

    public static final class Response<T> {

        public final T value;
        public final HttpResponse raw;

        public Response(T value, HttpResponse raw) {
            this.value = value;
            this.raw = raw;
        }
    }
}
