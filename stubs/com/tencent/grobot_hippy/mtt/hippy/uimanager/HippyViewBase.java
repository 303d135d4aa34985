package com.tencent.grobot_hippy.mtt.hippy.uimanager;

/** Stand-in for the page engine's mark of a view the page can create. */
public interface HippyViewBase {
}
