package com.tencent.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the plugin layer's lifecycle dispatcher. Observers are loaded by class name with
 * their no-arg constructor; a name that cannot be loaded is logged and skipped. Every lifecycle
 * call is forwarded to each loaded observer in the order they were added.
 */
public enum GCloudAppLifecycle {
    Instance;

    private final List<GCloudAppLifecycleObserver> observers = new CopyOnWriteArrayList<>();

    public void addObserverByName(String className) {
        try {
            Object observer = Class.forName(className).getDeclaredConstructor().newInstance();
            observers.add((GCloudAppLifecycleObserver) observer);
        } catch (Throwable t) {
            Log.w("GCloudAppLifecycle", "observer skipped: " + className + " (" + t + ")");
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        for (GCloudAppLifecycleObserver o : observers) o.onCreate(activity, savedInstanceState);
    }

    public void onStart() {
        for (GCloudAppLifecycleObserver o : observers) o.onStart();
    }

    public void onResume() {
        for (GCloudAppLifecycleObserver o : observers) o.onResume();
    }

    public void onPause() {
        for (GCloudAppLifecycleObserver o : observers) o.onPause();
    }

    public void onStop() {
        for (GCloudAppLifecycleObserver o : observers) o.onStop();
    }

    public void onDestroy() {
        for (GCloudAppLifecycleObserver o : observers) o.onDestroy();
    }

    public void onRestart() {
        for (GCloudAppLifecycleObserver o : observers) o.onRestart();
    }

    public void onNewIntent(Intent intent) {
        for (GCloudAppLifecycleObserver o : observers) o.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (GCloudAppLifecycleObserver o : observers) o.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (GCloudAppLifecycleObserver o : observers) o.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
