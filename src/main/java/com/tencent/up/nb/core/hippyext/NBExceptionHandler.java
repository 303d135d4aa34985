/*
 * Forwards every native exception to the single listener given at construction, typed "native",
 * with the exception's text.
 */
package com.tencent.up.nb.core.hippyext;

import com.tencent.grobot_hippy.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter;

/**
 * Hands the engine's errors on to the container.
 */
public class NBExceptionHandler implements HippyExceptionHandlerAdapter {

    public interface NBExceptionListener {
        void exception(String type, String e);
    }

    private final NBExceptionListener listener;

    public NBExceptionHandler(NBExceptionListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleNativeException(Exception exception, boolean haveCaught) {
        // String.valueOf gives the exception's toString, or "null" for a null exception; the
        // listener must not be null.
        listener.exception("native", String.valueOf(exception));
    }
}
