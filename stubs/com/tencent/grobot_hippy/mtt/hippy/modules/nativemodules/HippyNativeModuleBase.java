package com.tencent.grobot_hippy.mtt.hippy.modules.nativemodules;

import com.tencent.grobot_hippy.mtt.hippy.HippyEngineContext;

/** Stand-in for the page engine's base of a native module the page calls by name. */
public class HippyNativeModuleBase {
    public HippyNativeModuleBase(HippyEngineContext context) {
    }

    /** Called when the page that used the module is destroyed. */
    public void destroy() {
    }
}
