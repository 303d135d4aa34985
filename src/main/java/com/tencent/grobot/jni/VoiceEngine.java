/*
 * Singleton facade over the native voice calls. Loading this class tries once to load the voice
 * library, and isGVoiceExist reports whether that worked. The native methods themselves live in a
 * library loaded elsewhere.
 */
package com.tencent.grobot.jni;

import android.util.Log;

/**
 * Native bridge to the voice engine's JSON API. Its natives are in grobot_dynamic (loaded by
 * JNIManager); the engine itself is the GCloudVoice library, which the game may not ship.
 */
public class VoiceEngine {
    private static final VoiceEngine instance = new VoiceEngine();
    private static boolean gVoiceExist;

    static {
        try {
            System.loadLibrary("GCloudVoice");
            gVoiceExist = true;
        } catch (Throwable t) {
            Log.i("VoiceEngine", "no voice engine: " + t);
        }
    }

    public static VoiceEngine getInstance() {
        return instance;
    }

    public static boolean isGVoiceExist() {
        return gVoiceExist;
    }

    public static native void enableGVoice();

    public static native void disableGVoice();

    /** The engine's JSON reply to a JSON request. */
    public static native String handleActionSync(String request);

    /** The reply comes later through GVoiceManager.OnGVoiceServiceNotify. */
    public static native void handleActionAsync(String request);
}
