package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the game engine's host activity. The engine itself (its renderer and scripts) is
 * not here; this activity only records itself as the engine's current activity.
 */
public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unity's activity also builds the player view; this stub shows nothing.
        UnityPlayer.currentActivity = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }
}
