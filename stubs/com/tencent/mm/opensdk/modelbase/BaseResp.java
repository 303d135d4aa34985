package com.tencent.mm.opensdk.modelbase;

/** Stand-in for the messenger SDK's response from the messenger app; getType() names its kind. */
public abstract class BaseResp {
    public String openId;

    public abstract int getType();
}
