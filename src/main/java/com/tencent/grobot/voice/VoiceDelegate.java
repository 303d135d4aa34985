/*
 * Checks and requests the RECORD_AUDIO runtime permission for the given Context. Releases before
 * Android 6.0 (API 23) count as already granted, because they grant permissions at install time.
 */
package com.tencent.grobot.voice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

public class VoiceDelegate {
    private final Context context;

    public VoiceDelegate(Context context) {
        this.context = context;
    }

    /**
     * 检查语音权限
     *
     * @return true 代表有权限 false代表没有权限
     */
    public boolean checkVoicePermission() {
        // Runtime permissions exist only from API 23 (M), so below that the method falls through
        // and reports the permission as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(context,
                    Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * 请求语音权限，结果通过 Activity 的 onRequestPermissionsResult 回调
     */
    public void requestVoicePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The context must be an Activity here, or this cast throws ClassCastException.
            final Activity activity = (Activity) context;
            // Posting to the main looper makes the request run on the UI thread, even when this is
            // called from another thread. The method returns before the dialog appears.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Request code 100 is handed back to onRequestPermissionsResult so the answer
                    // can be matched to this request.
                    activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                            100);
                }
            });
        }
    }

    /**
     * 语音功能是否可用
     */
    public boolean isAvailable() {
        return true;
    }


}
