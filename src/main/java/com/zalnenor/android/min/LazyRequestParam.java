/*
 * Macro whose name is fixed at construction while its value is pulled from the provider on every
 * getValue call, so each read reflects the provider's current answer.
 */
package com.zalnenor.android.min;

/**
 * A macro whose value is read on each call.
 */
public abstract class LazyRequestParam implements QueryParam {
    public final String name;
    public final Provider<String> value;

    public LazyRequestParam(String name, Provider<String> value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value.get();
    }
}
