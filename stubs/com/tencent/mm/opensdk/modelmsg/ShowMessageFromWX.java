package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/** Stand-in for the messenger SDK's request to show a message from the messenger app. */
public class ShowMessageFromWX {
    public static class Req extends BaseReq {
    }
}
