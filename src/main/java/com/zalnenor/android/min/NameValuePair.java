/*
 * Macro whose name and value are both fixed at construction, so getValue returns the same string
 * on every call.
 */
package com.zalnenor.android.min;

/**
 * A macro with a fixed value.
 */
public abstract class NameValuePair implements QueryParam {
    public final String name;
    public final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
