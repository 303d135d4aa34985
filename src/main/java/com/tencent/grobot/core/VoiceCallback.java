/*
 * Callback through which the voice service hands back its general results and the text of
 * speech-to-text conversions.
 */
package com.tencent.grobot.core;

/**
 * Receives the results of the voice service.
 */
public interface VoiceCallback {
    void onResult(int result, String msg, Object... data);

    void onSpeechToText(int errorCode, String text);
}
