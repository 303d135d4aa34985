package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/** Stand-in for the messenger SDK's request to launch the app from the messenger app. */
public class LaunchFromWX {
    public static class Req extends BaseReq {
    }
}
