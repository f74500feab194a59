/*
 * Decodes a Base64 client token string and parses the bytes into the ClientToken protobuf once, in
 * the constructor. Afterwards the parsed proto is only read back. A protobuf parse failure
 * surfaces as ClientTokenException with the message "invalid client token".
 */
package com.zalnenor.android.min;

import android.util.Base64;

import com.zalnenor.proto.Auth;
import com.google.protobuf.InvalidProtocolBufferException;

public final class ClientTokenParser {
    public final Auth.ClientToken clientToken;

    public ClientTokenParser(String clientTokenString) throws ClientTokenException {
        // Malformed Base64 throws IllegalArgumentException here, outside
        // the protobuf catch.
        byte[] clientTokenData = Base64.decode(clientTokenString, Base64.DEFAULT);
        try {
            this.clientToken = Auth.ClientToken.parseFrom(clientTokenData);
        } catch (InvalidProtocolBufferException e) {
            throw new ClientTokenException("invalid client token", null);
        }
    }

    /**
     * @return Proto representation of client token
     */
    public final Auth.ClientToken getClientToken() {
        return this.clientToken;
    }
}
