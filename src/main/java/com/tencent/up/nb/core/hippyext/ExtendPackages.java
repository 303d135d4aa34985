/*
 * A HippyAPIProvider that registers nothing: each getter returns a shared immutable empty
 * collection, so adding to a result throws UnsupportedOperationException. Including it among the
 * engine's packages adds no native module, JavaScript module or view controller.
 */
package com.tencent.up.nb.core.hippyext;

import com.tencent.grobot_hippy.mtt.hippy.HippyAPIProvider;
import com.tencent.grobot_hippy.mtt.hippy.HippyEngineContext;
import com.tencent.grobot_hippy.mtt.hippy.common.Provider;
import com.tencent.grobot_hippy.mtt.hippy.modules.javascriptmodules.HippyJavaScriptModule;
import com.tencent.grobot_hippy.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.grobot_hippy.mtt.hippy.uimanager.HippyViewController;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The container's own package. It adds no module or view: the page's come from the packages given
 * to NBCoreInit.
 */
public class ExtendPackages implements HippyAPIProvider {

    @Override
    public Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> getNativeModules(HippyEngineContext context) {
        return Collections.emptyMap();
    }

    @Override
    public List<Class<? extends HippyJavaScriptModule>> getJavaScriptModules() {
        return Collections.emptyList();
    }

    @Override
    public List<Class<? extends HippyViewController>> getControllers() {
        return Collections.emptyList();
    }
}
