package com.tencent.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the plugin layer's lifecycle observer contract: the calls that
 * {@link GCloudAppLifecycle} forwards to each observer it loaded by name.
 */
public interface GCloudAppLifecycleObserver {
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onRestart();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
