package com.tencent.grobot_hippy.mtt.hippy;

import android.content.Context;
import android.view.View;

import com.tencent.grobot_hippy.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter;
import com.tencent.grobot_hippy.mtt.hippy.modules.HippyModuleManager;
import com.tencent.grobot_hippy.mtt.hippy.uimanager.HippyViewController;

import java.util.List;

/**
 * Stand-in for the page engine's context handed to native modules: the module manager, and the
 * view types of the providers, which the page creates by their controller's class name.
 */
public class HippyEngineContext {
    private final List<HippyAPIProvider> providers;
    private final HippyModuleManager moduleManager;

    HippyEngineContext(List<HippyAPIProvider> providers, HippyExceptionHandlerAdapter exceptionHandler) {
        this.providers = providers;
        this.moduleManager = new HippyModuleManager(this, providers, exceptionHandler);
    }

    public HippyModuleManager getModuleManager() {
        return moduleManager;
    }

    /** Creates a view of the type whose controller class has the given simple name. */
    public View createView(String controllerName, Context context) throws ReflectiveOperationException {
        for (HippyAPIProvider provider : providers) {
            List<Class<? extends HippyViewController>> controllers = provider.getControllers();
            for (int i = 0; controllers != null && i < controllers.size(); i++) {
                if (controllers.get(i).getSimpleName().equals(controllerName)) {
                    return controllers.get(i).getDeclaredConstructor().newInstance().createView(context);
                }
            }
        }
        throw new ClassNotFoundException(controllerName);
    }
}
