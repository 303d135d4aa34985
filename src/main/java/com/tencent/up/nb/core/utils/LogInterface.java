/*
 * Receives each TLog line at one of five levels, with the prefixed tag and the message.
 */
package com.tencent.up.nb.core.utils;

/**
 * Log sink handed to NBCoreInit.initSDK; TLog writes through it.
 */
public interface LogInterface {
    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
