package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/** Stand-in for the messenger SDK's sign-in. */
public class SendAuth {
    /** The sign-in response: type 1, with the authorization code. */
    public static class Resp extends BaseResp {
        public String code;

        @Override
        public int getType() {
            return 1;
        }
    }
}
