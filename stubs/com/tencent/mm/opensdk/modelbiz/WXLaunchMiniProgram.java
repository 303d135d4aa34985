package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/** Stand-in for the messenger SDK's mini-program launch. */
public class WXLaunchMiniProgram {
    /** The response after a mini program was launched: type 19, with its message for the app. */
    public static class Resp extends BaseResp {
        public String extMsg;

        @Override
        public int getType() {
            return 19;
        }
    }
}
