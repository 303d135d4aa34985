/*
 * Native module that the page reaches by its class name. Its one method makes this page's engine
 * context the keyboard listener in NativeManager, replacing whichever page listened before.
 */
package com.tencent.grobot.nb.modules;

import com.tencent.grobot.nb.NativeManager;
import com.tencent.grobot_hippy.mtt.hippy.HippyEngineContext;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyMethod;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.grobot_hippy.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

/**
 * Page calls common to the pages: the page asks here for the soft keyboard's changes.
 */
@HippyNativeModule(name = XYCommonModule.CLASSNAME)
public class XYCommonModule extends HippyNativeModuleBase {
    static final String CLASSNAME = "XYCommonModule";

    private final HippyEngineContext context;

    public XYCommonModule(HippyEngineContext context) {
        super(context);
        this.context = context;
    }

    /**
     * From then on the page gets keyBoardChanged events, until another page calls this or the
     * listener is released.
     */
    @HippyMethod(name = "listenKeyBoard")
    public void listenKeyBoard() {
        NativeManager.getInstance().setKeyBoardListener(context);
    }
}
