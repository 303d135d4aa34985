package com.tencent.grobot_hippy.mtt.hippy.common;

/** Stand-in for the page engine's completion callback. */
public interface Callback<T> {
    void callback(T result, Throwable e);
}
