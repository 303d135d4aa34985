package com.tencent.grobot_hippy.mtt.hippy.modules.javascriptmodules;

/** Stand-in for the page engine's event channel to the page's script. */
public interface EventDispatcher extends HippyJavaScriptModule {
    void receiveNativeEvent(String eventName, Object params);
}
