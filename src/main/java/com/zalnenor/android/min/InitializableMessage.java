/*
 * Declares the protobuf lite methods for the default instance and the initialization check.
 */
package com.zalnenor.android.min;

public interface InitializableMessage extends com.google.protobuf.MessageLiteOrBuilder {
    @Override
    com.google.protobuf.MessageLite getDefaultInstanceForType();

    @Override
    boolean isInitialized();
}
