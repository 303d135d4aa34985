package com.gcloudsdk.gcloud.voice;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the voice engine's Java entry; the engine is a native library that is not in the
 * tree. It keeps the context and activity it is initialised with.
 */
public class GCloudVoiceEngine {
    private static final GCloudVoiceEngine instance = new GCloudVoiceEngine();

    private Context context;
    private Activity activity;

    public static GCloudVoiceEngine getInstance() {
        return instance;
    }

    public int init(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        return 0;
    }
}
