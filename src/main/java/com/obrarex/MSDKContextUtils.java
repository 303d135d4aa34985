/*
 * Hands out the MSDK platform's current activity as a Context for callers that need one.
 */
package com.obrarex;

import android.content.Context;

import com.tencent.gcloud.msdk.api.MSDKPlatform;

public class MSDKContextUtils {

    /**
     * get current activity as Context
     * */
    public static Context getCurrentContext() {
        return MSDKPlatform.getActivityCur();
    }
}
