package com.tencent.grobot_hippy.mtt.hippy;

import com.tencent.grobot_hippy.mtt.hippy.common.Provider;
import com.tencent.grobot_hippy.mtt.hippy.modules.javascriptmodules.HippyJavaScriptModule;
import com.tencent.grobot_hippy.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.grobot_hippy.mtt.hippy.uimanager.HippyViewController;

import java.util.List;
import java.util.Map;

/** Stand-in for the page engine's package of native modules, script modules and view types. */
public interface HippyAPIProvider {
    Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> getNativeModules(HippyEngineContext context);

    List<Class<? extends HippyJavaScriptModule>> getJavaScriptModules();

    List<Class<? extends HippyViewController>> getControllers();
}
