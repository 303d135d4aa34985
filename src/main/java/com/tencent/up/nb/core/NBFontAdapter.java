package com.tencent.up.nb.core;

import com.tencent.grobot_hippy.mtt.hippy.adapter.font.HippyFontScaleAdapter;

/**
 * Font source of the page engine. The engine asks it for no font here: the fonts a page uses are
 * loaded by Fonts.
 */
public class NBFontAdapter implements HippyFontScaleAdapter {
}
