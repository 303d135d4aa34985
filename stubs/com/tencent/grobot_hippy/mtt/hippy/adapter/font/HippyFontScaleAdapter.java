package com.tencent.grobot_hippy.mtt.hippy.adapter.font;

/** Stand-in for the page engine's font source; this engine renders no text, so it asks nothing. */
public interface HippyFontScaleAdapter {
}
