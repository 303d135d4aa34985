package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

/** Stand-in for the messenger SDK's API object. */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
