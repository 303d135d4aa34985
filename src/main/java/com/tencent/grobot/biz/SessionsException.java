/*
 * Checked exception; XYSession.read throws it with code 0 for invalid JSON.
 */
package com.tencent.grobot.biz;

/** User data that makes no session. */
public class SessionsException extends Exception {
    public SessionsException(int code) {
        super("invalid session data, code " + code);
    }
}
