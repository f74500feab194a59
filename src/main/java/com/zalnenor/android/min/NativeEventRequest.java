package com.zalnenor.android.min;

import com.google.protobuf.MessageLite;

import java.net.URI;

/**
 * POSTs one event message to the ad server.
 */
public final class NativeEventRequest extends BaseRequest {

    public NativeEventRequest(URI uri) {
        super(uri);
    }

    public final void send(MessageLite message) throws RequestException {
        // The message goes out as its protobuf bytes, and failures surface as RequestException.
        execute(message.toByteArray());
    }
}
