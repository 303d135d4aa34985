package com.tencent.grobot_hippy.mtt.hippy.modules;

/**
 * Stand-in for the page engine's promise, the page's pending answer to a native call. It settles
 * once and records what it was settled with.
 */
public class Promise {
    private boolean settled;
    private boolean rejected;
    private Object value;

    public synchronized void resolve(Object value) {
        settle(value, false);
    }

    public synchronized void reject(Object error) {
        settle(error, true);
    }

    private void settle(Object value, boolean rejected) {
        if (settled) {
            return;
        }
        this.settled = true;
        this.rejected = rejected;
        this.value = value;
        notifyAll();
    }

    public synchronized boolean isSettled() {
        return settled;
    }

    public synchronized boolean isRejected() {
        return rejected;
    }

    /** What the promise was resolved or rejected with. */
    public synchronized Object value() {
        return value;
    }
}
