package com.tencent.grobot_hippy.mtt.hippy.modules.javascriptmodules;

/** Stand-in for the page engine's mark of an interface whose calls go to the page's script. */
public interface HippyJavaScriptModule {
}
