package com.tencent.grobot_hippy.mtt.hippy.adapter;

/** Stand-in for the page engine's log sink. */
public interface HippyLogAdapter {
    void onReceiveLogMessage(int level, String tag, String msg);
}
