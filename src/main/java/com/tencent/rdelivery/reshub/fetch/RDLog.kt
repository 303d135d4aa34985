/*
 * Adapts RDelivery's AbsLog interface to the ResHub LogDebug helper, forwarding each message at
 * its matching level, with or without a throwable. Both log overloads first ask ignoreLog whether
 * to drop the message; any level outside the five handled ones is discarded silently.
 */
package com.tencent.rdelivery.reshub.fetch

import com.tencent.rdelivery.dependency.AbsLog
import com.tencent.rdelivery.reshub.LogDebug

/**
 * LogHelper for RDelivery
 */
internal class RDLog : AbsLog() {
    override fun log(tag: String?, logLevel: Level, msg: String?) {
        if (ignoreLog(tag, msg)) {
            return
        }

        when (logLevel) {
            Level.VERBOSE -> LogDebug.v(tag, msg)
            Level.DEBUG -> LogDebug.d(tag, msg)
            Level.INFO -> LogDebug.i(tag, msg)
            Level.WARN -> LogDebug.w(tag, msg)
            Level.ERROR -> LogDebug.e(tag, msg)
            else -> {}
        }
    }

    override fun log(tag: String?, logLevel: Level, msg: String?, throwable: Throwable?) {
        if (ignoreLog(tag, msg)) {
            return
        }

        when (logLevel) {
            Level.VERBOSE -> LogDebug.v(tag, msg, throwable)
            Level.DEBUG -> LogDebug.d(tag, msg, throwable)
            Level.INFO -> LogDebug.i(tag, msg, throwable)
            Level.WARN -> LogDebug.w(tag, msg, throwable)
            Level.ERROR -> LogDebug.e(tag, msg, throwable)
            else -> {}
        }
    }

    /**
     * Suppresses only BuglyHelper-tagged noise; a null tag or msg is never suppressed, and
     * matching is by substring, so tag "XBuglyHelper" with msg "init error: y" is dropped.
     */
    private fun ignoreLog(tag: String?, msg: String?): Boolean {
        return tag != null
                && msg != null
                && tag.contains("BuglyHelper")
                && (msg.contains("NoSuchMethodException") || msg.contains("init error"))
    }
}
