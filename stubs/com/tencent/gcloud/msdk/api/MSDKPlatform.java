package com.tencent.gcloud.msdk.api;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Stand-in for the platform SDK's entry: the current activity it tracks is the game engine's
 * current activity.
 */
public class MSDKPlatform {
    public static Activity getActivityCur() {
        return UnityPlayer.currentActivity;
    }
}
