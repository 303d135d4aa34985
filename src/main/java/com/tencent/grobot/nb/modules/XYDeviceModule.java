/*
 * Registers a module under the name XYDeviceModule so that the page can find it. With no annotated
 * methods, it offers the page no calls.
 */
package com.tencent.grobot.nb.modules;

import com.tencent.grobot_hippy.mtt.hippy.HippyEngineContext;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.grobot_hippy.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

/**
 * Device module of the page; the page calls no method of it here.
 */
@HippyNativeModule(name = XYDeviceModule.CLASSNAME)
public class XYDeviceModule extends HippyNativeModuleBase {
    static final String CLASSNAME = "XYDeviceModule";

    public XYDeviceModule(HippyEngineContext context) {
        super(context);
    }
}
