package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

/** Stand-in for the short-video open SDK's request base: extras handed to the target app. */
public class BaseReq {
    public Bundle extras;
}
