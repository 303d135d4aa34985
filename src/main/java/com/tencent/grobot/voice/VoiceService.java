/*
 * Routes voice calls to one of two backends. When JNIManager reports GVoice support, calls go to a
 * GVoiceManager; otherwise recording, playback and stopping go straight to JNIManager. Support is
 * checked again on each call rather than stored. On the fallback path the service remembers
 * whether the last recording was cancelled, so onSpeechToText drops later transcripts instead of
 * wrapping them as JSON and forwarding them to GVoiceManager.
 */
package com.tencent.grobot.voice;

import android.content.Context;

import com.tencent.grobot.core.IService;
import com.tencent.grobot.core.VoiceCallback;
import com.tencent.grobot.gcloud.GVoiceManager;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.jni.VoiceEngine;
import com.tencent.up.nb.core.utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceService implements IService {
    private static String TAG = "VoiceService";
    VoiceManager voiceManager = new GVoiceManager();
    /**
     * Changed only on the non-GVoice path: startRecord resets it, and stopRecord sets it when
     * isCancel is 1.
     */
    private boolean speechToTextCancelled = false;

    public static void onDestroy() {
        VoiceEngine.disableGVoice();
    }

    public void initVoice(Context context, String token) {
        // Without GVoice the manager still receives the context but is not initialised with the
        // token.
        if (!isSupportGVoice()) {
            TLog.d(TAG, "initVoice GVoice is not Enabled ");
            voiceManager.setContext(context);
            return;
        }
        voiceManager.initVoice(context, token);
    }

    public boolean isSupportGVoice() {
        return JNIManager.isSupportGVoice();
    }

    public boolean startRecord(VoiceCallback callback) {
        if (!isSupportGVoice()) {
            TLog.d(TAG, "startRecord GVoice is not Enabled ");
            // The callback is still registered with the manager, with the GVoice flag false,
            // before native recording starts. This branch returns false even though recording
            // began.
            voiceManager.startRecord(callback, false);
            JNIManager.startRecord();
            speechToTextCancelled = false;
            return false;
        }
        // isSupportGVoice() is true in this branch, so the manager is always told that GVoice is
        // on.
        return voiceManager.startRecord(callback, isSupportGVoice());
    }

    public void stopRecord(int isCancel) {
        if (!isSupportGVoice()) {
            TLog.d(TAG, "stopRecord GVoice is not Enabled ");
            // The native stop always receives 0, and cancellation is kept locally instead. For
            // example, stopRecord(1) sets the flag to true and stopRecord(0) sets it to false.
            JNIManager.stopRecord(0);
            speechToTextCancelled = isCancel == 1;
            return;
        }
        voiceManager.stopRecord(isCancel);
    }

    public boolean isVoiceEnable() {
        return voiceManager.isVoiceEnabled();
    }

    public void pollVoice() {
        if (!isSupportGVoice()) {
            return;
        }
        voiceManager.pollVoice();
    }

    /**
     * 播放语音
     *
     * @param path      待播放的语音
     * @param signature 传给 GVoice 的附加参数
     */
    public void playVoice(String path, String signature) {
        if (!isSupportGVoice()) {
            TLog.d(TAG, "playVoice GVoice is not Enabled ");
            JNIManager.playVoice(path);
            return;
        }
        voiceManager.playVoice(path, signature);
    }

    public void stopVoice() {
        if (!isSupportGVoice()) {
            TLog.d(TAG, "stopVoice GVoice is not Enabled ");
            JNIManager.stopVoice();
            return;
        }
        voiceManager.stopVoice();
    }

    /**
     * 语音转文本回调函数
     *
     * @param code   请求状态码
     * @param result 回调结果
     */
    public void onSpeechToText(int code, String result) {
        // A transcript that arrives after a cancelled fallback recording is logged and discarded.
        if (speechToTextCancelled) {
            TLog.i(TAG, "received voice msg after cancelled:" + result);
            return;
        }
        // The result is packed as {"code": code, "result": result}. A JSONException is only
        // printed, so that result is lost.
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("result", result);
            GVoiceManager.OnSpeechToText(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
