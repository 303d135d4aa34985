/*
 * Native modules sit in a name-keyed cache that is filled on first lookup and emptied by destroy,
 * which first calls destroy on each cached module. callNativeMethod looks the module up the same
 * way, then picks the method by its HippyMethod name. Script-module proxies append to a
 * synchronized list, and scriptCalls copies that list under the same lock.
 */
package com.tencent.grobot_hippy.mtt.hippy.modules;

import com.tencent.grobot_hippy.mtt.hippy.HippyAPIProvider;
import com.tencent.grobot_hippy.mtt.hippy.HippyEngineContext;
import com.tencent.grobot_hippy.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyMethod;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.grobot_hippy.mtt.hippy.common.Provider;
import com.tencent.grobot_hippy.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the page engine's module manager. Native modules are found by the name they are
 * registered under and built by their provider on the first call; calls to script modules are
 * recorded in order (method name, then arguments), since no script runs to receive them.
 */
public class HippyModuleManager {
    private final HippyEngineContext context;
    private final List<HippyAPIProvider> providers;
    private final HippyExceptionHandlerAdapter exceptionHandler;
    private final Map<String, HippyNativeModuleBase> nativeModules = new HashMap<>();
    private final List<Object[]> scriptCalls = Collections.synchronizedList(new ArrayList<>());

    public HippyModuleManager(HippyEngineContext context, List<HippyAPIProvider> providers,
                              HippyExceptionHandlerAdapter exceptionHandler) {
        this.context = context;
        this.providers = providers;
        this.exceptionHandler = exceptionHandler;
    }

    @SuppressWarnings("unchecked")
    public <T> T getJavaScriptModule(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            List<Object> call = new ArrayList<>();
            call.add(method.getName());
            if (args != null) {
                call.addAll(Arrays.asList(args));
            }
            scriptCalls.add(call.toArray());
            return null;
        });
    }

    /** The calls made to script modules so far. */
    public List<Object[]> scriptCalls() {
        synchronized (scriptCalls) {
            return new ArrayList<>(scriptCalls);
        }
    }

    public synchronized HippyNativeModuleBase getNativeModule(String name) {
        HippyNativeModuleBase module = nativeModules.get(name);
        if (module != null) {
            return module;
        }
        for (HippyAPIProvider provider : providers) {
            for (Map.Entry<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> entry
                    : provider.getNativeModules(context).entrySet()) {
                if (entry.getKey().getAnnotation(HippyNativeModule.class).name().equals(name)) {
                    module = entry.getValue().get();
                    nativeModules.put(name, module);
                    return module;
                }
            }
        }
        throw new IllegalArgumentException("no native module " + name);
    }

    /**
     * Calls a native module method the way the page does, by module and method name. An error the
     * method throws goes to the engine's exception handler.
     */
    public void callNativeMethod(String moduleName, String methodName, Object... args) throws ReflectiveOperationException {
        HippyNativeModuleBase module = getNativeModule(moduleName);
        for (Method method : module.getClass().getMethods()) {
            HippyMethod mark = method.getAnnotation(HippyMethod.class);
            if (mark != null && mark.name().equals(methodName)) {
                try {
                    method.invoke(module, args);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (exceptionHandler == null) {
                        throw e;
                    }
                    exceptionHandler.handleNativeException(cause instanceof Exception ? (Exception) cause : e, false);
                }
                return;
            }
        }
        throw new NoSuchMethodException(moduleName + "." + methodName);
    }

    public synchronized void destroy() {
        for (HippyNativeModuleBase module : nativeModules.values()) {
            module.destroy();
        }
        nativeModules.clear();
    }
}
