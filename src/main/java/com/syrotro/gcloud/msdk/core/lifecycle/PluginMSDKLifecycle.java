package com.syrotro.gcloud.msdk.core.lifecycle;

import android.app.Activity;
import android.content.Intent;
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
        MSDKXGPushReceiver.setIMSDKXGPushReceiverInterface(new com.tencent.gcloud.msdk.push.MSDKXGPushReceiver());
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
