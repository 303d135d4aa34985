/*
 * One shared instance remembers the page that last asked for keyboard changes and forwards each
 * change to it as an event. All three methods lock the instance, so setting, clearing and sending
 * never interleave.
 */
package com.tencent.grobot.nb;

import com.tencent.grobot_hippy.mtt.hippy.HippyEngineContext;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyMap;
import com.tencent.grobot_hippy.mtt.hippy.modules.javascriptmodules.EventDispatcher;

/**
 * Sends the soft keyboard's changes to the page that listens for them (see
 * XYCommonModule.listenKeyBoard), as event "keyBoardChanged" {show, type, height (dp)}.
 */
public class NativeManager {
    private static final NativeManager instance = new NativeManager();

    /**
     * Only one listener at a time: each setKeyBoardListener call replaces the page set before it.
     */
    private HippyEngineContext keyBoardListener;

    public static NativeManager getInstance() {
        return instance;
    }

    public synchronized void setKeyBoardListener(HippyEngineContext page) {
        keyBoardListener = page;
    }

    public synchronized void releaseKeyBoardListener() {
        keyBoardListener = null;
    }

    public synchronized void onKeyBoardShow(boolean shown, int type, int heightDp) {
        // With no listening page the change is dropped, not queued for later.
        if (keyBoardListener == null) {
            return;
        }
        HippyMap params = new HippyMap();
        params.pushBoolean("show", shown);
        params.pushInt("type", type);
        params.pushInt("height", heightDp);
        keyBoardListener.getModuleManager().getJavaScriptModule(EventDispatcher.class)
                .receiveNativeEvent("keyBoardChanged", params);
    }
}
