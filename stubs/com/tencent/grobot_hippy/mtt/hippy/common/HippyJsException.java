package com.tencent.grobot_hippy.mtt.hippy.common;

/** Stand-in for the page engine's error thrown by the page's script. */
public class HippyJsException extends RuntimeException {
    public HippyJsException(String message) {
        super(message);
    }
}
