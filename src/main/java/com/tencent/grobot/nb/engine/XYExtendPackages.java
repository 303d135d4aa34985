/*
 * Registers the native modules and view controllers that a Hippy engine exposes to JavaScript, and
 * relays host lifecycle and permission callbacks to the modules that need them. getNativeModules
 * maps each module class to a provider; most providers build a new module on every get, while the
 * voice and permission providers cache their instance in fields of this object. Only those cached
 * instances later receive onPause, onResume and onRequestPermissionsResult. The relays do nothing
 * until the engine has asked for the matching module, and because the cache belongs to this object
 * and not to the context, a second call to getNativeModules with another context still hands out
 * the module built for the first one.
 */
package com.tencent.grobot.nb.engine;

import com.tencent.grobot.nb.component.NBWebViewController;
import com.tencent.grobot.nb.component.XYAnimatedImageViewController;
import com.tencent.grobot.nb.component.XYAnimatedTextViewController;
import com.tencent.grobot.nb.component.XYDraggableClientController;
import com.tencent.grobot.nb.component.XYEditTextController;
import com.tencent.grobot.nb.component.XYRadarChatController;
import com.tencent.grobot.nb.component.XYWaverController;
import com.tencent.grobot.nb.modules.JsCommonModule;
import com.tencent.grobot.nb.modules.SSENetModule;
import com.tencent.grobot.nb.modules.SalmonSocketModule;
import com.tencent.grobot.nb.modules.XYCommonModule;
import com.tencent.grobot.nb.modules.XYDeviceModule;
import com.tencent.grobot.nb.modules.XYNetWorkModule;
import com.tencent.grobot.nb.modules.XYPermissionModule;
import com.tencent.grobot.nb.modules.XYStoreModule;
import com.tencent.grobot.nb.modules.XYVoiceModule;
import com.tencent.grobot_hippy.mtt.hippy.HippyAPIProvider;
import com.tencent.grobot_hippy.mtt.hippy.HippyEngineContext;
import com.tencent.grobot_hippy.mtt.hippy.common.Provider;
import com.tencent.grobot_hippy.mtt.hippy.modules.javascriptmodules.HippyJavaScriptModule;
import com.tencent.grobot_hippy.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.grobot_hippy.mtt.hippy.uimanager.HippyViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XYExtendPackages implements HippyAPIProvider {

    /**
     * Filled lazily by its provider so the lifecycle relays below reach the same voice module that
     * JavaScript uses.
     */
    private XYVoiceModule voiceModule;
    private XYPermissionModule permissionModule;

    @Override
    public Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> getNativeModules(final HippyEngineContext context) {
        final Map<Class<? extends HippyNativeModuleBase>, Provider<? extends HippyNativeModuleBase>> modules = new HashMap<>();
        // Each get builds a fresh module bound to the context captured from this call.
        modules.put(XYCommonModule.class, new Provider<HippyNativeModuleBase>() {
            @Override
            public HippyNativeModuleBase get() {
                return new XYCommonModule(context);
            }
        });
        modules.put(XYPermissionModule.class, new Provider<HippyNativeModuleBase>() {
            @Override
            public HippyNativeModuleBase get() {
                // Created on the first get and returned from the field afterwards, so permission
                // results are delivered to the instance JavaScript is holding.
                if (permissionModule == null) {
                    permissionModule = new XYPermissionModule(context);
                }
                return permissionModule;
            }
        });
        modules.put(XYStoreModule.class, new Provider<HippyNativeModuleBase>() {
            @Override
            public HippyNativeModuleBase get() {
                return new XYStoreModule(context);
            }
        });
        modules.put(XYVoiceModule.class, new Provider<HippyNativeModuleBase>() {
            @Override
            public HippyNativeModuleBase get() {
                // Same lazy caching as the permission provider, so pause and resume reach the live
                // voice module.
                if (voiceModule == null) {
                    voiceModule = new XYVoiceModule(context);
                }
                return voiceModule;
            }
        });
        modules.put(XYDeviceModule.class, new Provider<HippyNativeModuleBase>() {
            @Override
            public HippyNativeModuleBase get() {
                return new XYDeviceModule(context);
            }
        });
        modules.put(XYNetWorkModule.class, new Provider<HippyNativeModuleBase>() {
            @Override
            public HippyNativeModuleBase get() {
                return new XYNetWorkModule(context);
            }
        });
        modules.put(JsCommonModule.class, new Provider<HippyNativeModuleBase>() {
            @Override
            public HippyNativeModuleBase get() {
                return new JsCommonModule(context);
            }
        });
        modules.put(SalmonSocketModule.class, new Provider<HippyNativeModuleBase>() {
            @Override
            public HippyNativeModuleBase get() {
                return new SalmonSocketModule(context);
            }
        });
        modules.put(SSENetModule.class, new Provider<HippyNativeModuleBase>() {
            @Override
            public HippyNativeModuleBase get() {
                return new SSENetModule(context);
            }
        });
        return modules;
    }

    @Override
    public List<Class<? extends HippyViewController>> getControllers() {
        // Controllers are registered by class only; the engine builds the instances.
        List<Class<? extends HippyViewController>> controllers = new ArrayList<>();
        controllers.add(XYEditTextController.class);
        controllers.add(NBWebViewController.class);
        controllers.add(XYWaverController.class);
        controllers.add(XYAnimatedImageViewController.class);
        controllers.add(XYRadarChatController.class);
        controllers.add(XYAnimatedTextViewController.class);
        controllers.add(XYDraggableClientController.class);
        return controllers;
    }

    @Override
    public List<Class<? extends HippyJavaScriptModule>> getJavaScriptModules() {
        // Returns null rather than an empty list, so no JavaScript modules are added by this
        // provider.
        return null;
    }

    public void onPause() {
        // Silently skipped when the voice module has not been requested yet.
        if (voiceModule != null) {
            voiceModule.onPause();
        }
    }

    public void onResume() {
        if (voiceModule != null) {
            voiceModule.onResume();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result unchanged; dropped if the permission module has not been created
        // yet.
        if (permissionModule != null) {
            permissionModule.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
