/*
 * Wraps the check and the request for the photo storage permission around one Context given at
 * construction.
 */
package com.tencent.grobot.photo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * Checks and asks for the storage permission photos are saved with. The request needs the
 * Context to be an Activity; its result comes to the Activity's onRequestPermissionsResult with
 * request code 101.
 */
public class SavePhotoDelegate {
    private final Context context;

    public SavePhotoDelegate(Context context) {
        this.context = context;
    }

    public boolean checkStoragePermission() {
        // True only when the permission is already granted; checking never asks the user.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void requestStoragePermission() {
        // The cast throws ClassCastException at once, on the caller's thread, when the Context is
        // not an Activity.
        final Activity activity = (Activity) context;
        // Posted to the main thread so the request is made there, whatever thread calls this
        // method.
        new Handler(Looper.getMainLooper()).post(() -> activity.requestPermissions(
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101));
    }
}
