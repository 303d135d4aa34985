package com.tencent.grobot_hippy.mtt.hippy.common;

/** Stand-in for the page engine's factory of one native module, asked when the page first uses it. */
public interface Provider<T> {
    T get();
}
