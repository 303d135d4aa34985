package com.tencent.gcloud.permissionmanager;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the plugin layer's permission manager, whose native side is not in the tree. It
 * keeps the activity it was given and logs the permission results it receives.
 */
public enum PermissionManager {
    Instance;

    private Activity activity;

    public void Init(Activity activity) {
        this.activity = activity;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activity == null) {
            return;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            Log.d("PermissionManager", requestCode + " " + permissions[i] + " -> " + grantResults[i]);
        }
    }
}
