package com.tencent.mm.opensdk.modelbase;

/** Stand-in for the messenger SDK's request from the messenger app. */
public abstract class BaseReq {
    public String openId;
}
