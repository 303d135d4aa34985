package com.gcloudsdk.gcloud.voice;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the voice engine's Java entry; the engine is a native library that is not in the
 * tree, so initialising it does nothing here.
 */
public class GCloudVoiceEngine {
    private static final GCloudVoiceEngine instance = new GCloudVoiceEngine();

    public static GCloudVoiceEngine getInstance() {
        return instance;
    }

    public int init(Context context, Activity activity) {
        return 0;
    }
}
