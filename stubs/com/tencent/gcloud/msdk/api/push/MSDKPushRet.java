package com.tencent.gcloud.msdk.api.push;

/** Stand-in for the platform SDK's push result handed to the game. */
public class MSDKPushRet {
    public int retCode;
    public int methodNameID;
    public String notification;
    public int type;
    public String extraJson;

    public MSDKPushRet(int retCode) {
        this.retCode = retCode;
    }
}
