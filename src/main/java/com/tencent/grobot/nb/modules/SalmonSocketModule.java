/*
 * Registers a Hippy module whose every socket call rejects at once without reading its data
 * argument or touching the network. createConnection rejects with code "2001" and message
 * "connection existed", while connect, send, reply and closeConnect all reject with "2003" and
 * "connection not existed". JavaScript callers therefore always end in their rejection path, and
 * the error map uses the key msg, not message.
 */
package com.tencent.grobot.nb.modules;

import com.tencent.grobot_hippy.mtt.hippy.HippyEngineContext;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyMethod;
import com.tencent.grobot_hippy.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.grobot_hippy.mtt.hippy.common.HippyMap;
import com.tencent.grobot_hippy.mtt.hippy.modules.Promise;
import com.tencent.grobot_hippy.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

@HippyNativeModule(name = SalmonSocketModule.TAG)
public class SalmonSocketModule extends HippyNativeModuleBase {

    /**
     * This value is the name registered with Hippy, so JavaScript must use "SMWebSocketModule",
     * not the class name.
     */
    static final String TAG = "SMWebSocketModule";
    public SalmonSocketModule(HippyEngineContext context) {
        super(context);
    }

    @Override
    public void destroy() {
        // No state to release; only the base teardown runs.
        super.destroy();
    }


    @HippyMethod(name = "createConnection")
    public void createConnection(HippyMap data, Promise promise) {
        // Rejects with a map of string code and msg, the shape shared by every method here.
        HippyMap map = new HippyMap();
        map.pushString("code", "2001");
        map.pushString("msg", "connection existed");
        promise.reject(map);
    }

    @HippyMethod(name = "connect")
    public void connect(HippyMap data, Promise promise) {
        HippyMap map = new HippyMap();
        map.pushString("code", "2003");
        map.pushString("msg", "connection not existed");
        promise.reject(map);
    }

    @HippyMethod(name = "send")
    public void send(HippyMap data, Promise promise) {
        HippyMap map = new HippyMap();
        map.pushString("code", "2003");
        map.pushString("msg", "connection not existed");
        promise.reject(map);
    }

    @HippyMethod(name = "reply")
    public void reply(HippyMap data, Promise promise) {
        HippyMap map = new HippyMap();
        map.pushString("code", "2003");
        map.pushString("msg", "connection not existed");
        promise.reject(map);
    }

    @HippyMethod(name = "closeConnect")
    public void closeConnect(HippyMap data, Promise promise) {
        HippyMap map = new HippyMap();
        map.pushString("code", "2003");
        map.pushString("msg", "connection not existed");
        promise.reject(map);
    }
}
