/*
 * Registers a module under the name XYNetWorkModule so that the page can find it. With no
 * annotated methods, it offers the page no calls.
 */
package com.tencent.grobot.nb.modules;

import com.tencent.grobot_hippy.mtt.hippy.HippyEngineContext;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.grobot_hippy.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

/**
 * Network module of the page; the page calls no method of it here.
 */
@HippyNativeModule(name = XYNetWorkModule.CLASSNAME)
public class XYNetWorkModule extends HippyNativeModuleBase {
    static final String CLASSNAME = "XYNetWorkModule";

    public XYNetWorkModule(HippyEngineContext context) {
        super(context);
    }
}
