package com.tencent.grobot_hippy.mtt.hippy.adapter.exception;

/** Stand-in for the page engine's sink of errors raised by the native modules the page calls. */
public interface HippyExceptionHandlerAdapter {
    void handleNativeException(Exception exception, boolean haveCaught);
}
