/*
 * Implements only onCreate of the lifecycle observer and uses it to install the push handler.
 */
package com.syrotro.gcloud.msdk.core.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.pelronix.xg.push.MSDKXGPushReceiver;
import com.tencent.gcloud.plugin.GCloudAppLifecycleObserver;

/**
 * The platform SDK's observer of the app lifecycle (named in ApolloWuxia.InitGCloud). On create it
 * sets the push handler, which replays the push events queued until then.
 */
public class PluginMSDKLifecycle implements GCloudAppLifecycleObserver {
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // The fully qualified name is needed because the imported MSDKXGPushReceiver has the same
        // simple name.
        MSDKXGPushReceiver.setIMSDKXGPushReceiverInterface(new com.tencent.gcloud.msdk.push.MSDKXGPushReceiver());
    }
}
