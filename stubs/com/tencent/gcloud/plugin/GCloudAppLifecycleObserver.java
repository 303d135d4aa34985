package com.tencent.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the plugin layer's lifecycle observer contract: the calls that
 * {@link GCloudAppLifecycle} forwards to each observer it loaded by name. An observer overrides
 * the calls it needs.
 */
public interface GCloudAppLifecycleObserver {
    default void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }

    default void onRestart() {
    }

    default void onNewIntent(Intent intent) {
    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
