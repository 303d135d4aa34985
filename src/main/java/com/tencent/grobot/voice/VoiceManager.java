/*
 * Declares, with no shared state or code, the calls of a voice engine: setting the context, set-up
 * with an open id, recording started and stopped with a boolean result, speaking a text in a voice
 * type, and polling.
 */
package com.tencent.grobot.voice;

import android.content.Context;

import com.tencent.grobot.core.VoiceCallback;

/**
 * A voice engine: recording with speech-to-text, and text-to-speech.
 */
public abstract class VoiceManager {

    public abstract void pollVoice();

    public abstract void setContext(Context context);

    public abstract void initVoice(Context context, String openID);

    public abstract boolean startRecord(VoiceCallback callback, boolean isRecord);

    public abstract boolean stopRecord(int code);

    public abstract void playVoice(String text, String voiceType);

    public abstract void stopVoice();

    public abstract boolean isVoiceEnabled();
}
